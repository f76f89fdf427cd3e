/*
 * Builds intents that carry an in-app message's statistics (in-app id, last version id, clicked
 * button) together with the action's intent. One path starts StatisticInAppService directly; the
 * other returns an intent for HiddenInAppActivity for the caller to launch. Both put the same four
 * extra keys.
 */
package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.Intent;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.HiddenInAppActivity;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.services.StatisticInAppService;

public class InAppSendStatistics {

    private static final String logTag = "[IND]InAppSendStatistics";
    /**
     * Reassigned on every setIntent call with that call's context.
     */
    private static Log logger;

    public static void setIntent(InAppAction inAppAction, String clickButton, InApp inApp, Context context) {
        logger = new Log(logTag, context);

        try {
            // A null action intent means nothing is sent and no statistics service starts.
            Intent intentAction = inAppAction.getIntent(context);
            if (intentAction != null) {
                Intent intentService = new Intent(context, StatisticInAppService.class);
                intentService.putExtra("StatisticInAppService.EXTRA_INAPP_ID", inApp.getInAppId());
                intentService.putExtra("StatisticInAppService.EXTRA_LAST_VERSION_ID", inApp.getLastVersionId());
                intentService.putExtra("StatisticInAppService.EXTRA_CLICKED_BUTTON", clickButton);
                intentService.putExtra("StatisticInAppService.EXTRA_INTENT_ACTION", intentAction);
                // Any exception from building the action intent or starting the service is caught
                // and logged with the general error code.
                context.startService(intentService);
            }
        } catch (Exception e) {
            logger.e(ErrorUtils.INSTANCE.inappError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * The intent that opens HiddenInAppActivity with the action's intent and the statistics extras,
     * or null when there is no action intent to open.
     */
    public static Intent getIntent(Context context, boolean isAppAction, Intent intentAction, String clickButton, InApp inApp, InAppAction inAppAction) {
        if (intentAction == null) {
            return null;
        }
        // The action intent travels as an extra; the caller must start this activity itself.
        Intent intent = new Intent(context, HiddenInAppActivity.class);
        intent.putExtra("StatisticInAppService.EXTRA_INAPP_ID", inApp.getInAppId());
        intent.putExtra("StatisticInAppService.EXTRA_LAST_VERSION_ID", inApp.getLastVersionId());
        intent.putExtra("StatisticInAppService.EXTRA_CLICKED_BUTTON", clickButton);
        intent.putExtra("StatisticInAppService.EXTRA_INTENT_ACTION", intentAction);
        return intent;
    }
}
