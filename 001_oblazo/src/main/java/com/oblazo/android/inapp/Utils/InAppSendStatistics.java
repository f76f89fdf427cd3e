package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.Intent;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.services.StatisticInAppService;

public class InAppSendStatistics {

    private static final String logTag = "[IND]InAppSendStatistics";
    private static Log logger;

    /**
     * Starts the statistics service only when the action gives an intent; otherwise nothing is
     * recorded. Any exception is logged and not thrown to the caller.
     */
    public static void setIntent(InAppAction inAppAction, String clickButton, InApp inApp, Context context) {
        logger = new Log(logTag, context);

        try {
            Intent intentAction = inAppAction.getIntent(context);
            if (intentAction != null) {
                Intent intentService = new Intent(context, StatisticInAppService.class);
                // These literal keys must match the names StatisticInAppService reads.
                intentService.putExtra("StatisticInAppService.EXTRA_INAPP_ID", inApp.getInAppId());
                intentService.putExtra("StatisticInAppService.EXTRA_LAST_VERSION_ID", inApp.getLastVersionId());
                intentService.putExtra("StatisticInAppService.EXTRA_CLICKED_BUTTON", clickButton);
                // The action's own intent travels as an extra so the service can run it after
                // recording the click.
                intentService.putExtra("StatisticInAppService.EXTRA_INTENT_ACTION", intentAction);
                context.startService(intentService);
            }
        } catch (Exception e) {
            logger.e(ErrorUtils.INSTANCE.inappError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
    }
}
