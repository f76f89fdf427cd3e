/*
 * Records an in-app message click on a background worker thread: it rebuilds the message from JSON
 * carried in the intent, optionally swaps in the action the user picked, and passes the message to
 * EventUtils, which sends the click event.
 */
package com.oblazo.android.inapp.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.oblazo.android.inapp.Utils.EventUtils;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;

import org.json.JSONException;

public class StatisticInAppService extends IntentService {
    private static final String TAG = "StatisticInAppService";

    public static final String EXTRA_INAPP_ID = "StatisticInAppService.EXTRA_INAPP_ID";
    public static final String EXTRA_ACTION = "StatisticInAppService.EXTRA_ACTION";
    public static final String EXTRA_INTENT_ACTION = "StatisticInAppService.EXTRA_INTENT_ACTION";
    public static final String EXTRA_INAPP_VERSION = "StatisticInAppService.EXTRA_INTENT_VERSION";

    public StatisticInAppService() {
        super("StatisticInAppService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent == null) return;
        // Both extras must be present, but only the in-app JSON is read; the ID extra serves just
        // as a presence check, and an intent missing either is ignored.
        if(intent.hasExtra(EXTRA_INAPP_ID) && intent.hasExtra("com.oblazo.android.EXTRA_INAPP")){
            try {
                InApp inApp = new InApp(this, intent.getStringExtra("com.oblazo.android.EXTRA_INAPP"));
                if(intent.hasExtra(EXTRA_ACTION)){
                    InAppAction action = new InAppAction(intent.getStringExtra(EXTRA_ACTION));
                    inApp.getProperties().setAction(action);
                }

                EventUtils.INSTANCE.sendEventClick(this.getApplicationContext(), inApp);

            } catch (JSONException e) {
                // A malformed in-app or action JSON lands here, and no click event is sent.
                e.printStackTrace();
            }
        }
    }
}
