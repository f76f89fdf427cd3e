package com.oblazo.android.services;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.PushNotification;
import com.oblazo.android.utils.ParamsUtils;
import com.oblazo.android.utils.ServiceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM data messages and token refreshes and hands them to the oblazo handling.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * TAG to debug.
     */
    private final static String TAG = "[IND][FCM]Message";

    /**
     * Oblazo push item.
     */
    Push push;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Context context = getApplicationContext();
        Log log = new Log(TAG, context);
        log.d("From: " + message.getFrom() + "\nTo: " + message.getTo()).writeLog();
        Map payload;
        if ((payload = message.getData()) != null) {
            // Check if message contains a data payload.
            JSONObject data = new JSONObject(payload);
            try {
                // toString(4) can throw JSONException, which the catch below handles together with
                // errors from building the Push.
                log.i("Data: " + data.toString(4)).writeLog();
                push = new Push(context, data);
                log.d("appKey: " + push.getAppKey()).writeLog();
                // A push is shown and recorded only if its app key validates and equals the stored
                // key. Pushes for any other key are dropped silently.
                if (push != null && push.getAppKey() != null && ParamsUtils.INSTANCE.isValidated(push.getAppKey()) && push.getAppKey().equals(PreferenceUtils.getAppKey(context))) {
                    showNotification(context, push);
                    ServiceUtils.newPush(context, push);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a new push token is generated.
     *
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            android.util.Log.d(TAG, "Refreshed token: " + token);
            Context context = getApplicationContext();
            // A token is registered when none is stored or when it differs from the stored one.
            // With no stored token, even a null one is registered.
            if (PreferenceUtils.getPushToken(context) != null) {
                if (token != null && !token.equals(PreferenceUtils.getPushToken(context))) {
                    ServiceUtils.registerPushToken(context, token, -1);
                }
            } else {
                ServiceUtils.registerPushToken(context, token, -1);
            }
            // The token is stored after any registration attempt, whatever its outcome, so the
            // next refresh compares against it.
            PreferenceUtils.setPushToken(context, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show notification.
     *
     * @param context Context app context.
     * @param push    Oblazo push item with notification data.
     */
    protected void showNotification(Context context, Push push) {
        // Subclasses may override this to change how the push is displayed.
        PushNotification pushNotification = new PushNotification(push);
        pushNotification.showNotification(context);
    }
}
