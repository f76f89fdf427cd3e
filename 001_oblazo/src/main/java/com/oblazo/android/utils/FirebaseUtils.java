package com.oblazo.android.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.PushNotification;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to capture and display the firebase message on notification.
 */
public class FirebaseUtils {

    private static final String TAG = "[IND]FirebaseUtils";

    /**
     * method to refresh the stored push token and register it when needed.
     *
     * @param context the context from where this method is invoked.
     */
    public static void setPushToken(final Context context) {
        String token = ServiceUtils.getPushToken(context);
        Log.d(TAG, "Refreshed token: " + token);
        // Registration runs when no token is stored yet, or when the current token differs from the
        // stored one.
        if (PreferenceUtils.getPushToken(context) == null ||
                (token != null && !token.equals(PreferenceUtils.getPushToken(context)))) {
            ServiceUtils.registerPushToken(context, token);
        }
        // The stored token is overwritten on every call after the check above, so that check
        // always compares against the previous value.
        PreferenceUtils.setPushToken(context, token);
    }

    /**
     * method to evaluate if the message belongs to the app key of this application.
     *
     * @param message the received push message
     * @param context context from where this method is invoked.
     * @return result of the method to display the notification.
     */
    public static boolean pushNotificationOblazo(final RemoteMessage message, final Context context) {
        // Returns true only when the data parses and its app key matches this app's key, after the
        // notification is shown. Otherwise it returns false.
        final com.oblazo.android.commons.utils.Log log = new com.oblazo.android.commons.utils.Log(TAG, context);
        log.d("From: " + message.getFrom() + "\nTo: " + message.getTo()).writeLog();
        Map data = message.getData();
        if (data != null) {
            JSONObject jsonObject = new JSONObject(data);
            try {
                // Both this formatting and the Push parsing can throw JSONException, which ends up
                // returning false.
                log.i("Data: " + jsonObject.toString(4)).writeLog();
                Push push = new Push(jsonObject);
                log.d("appKey: " + push.getAppKey()).writeLog();
                // A push without an app key, or for another app key, is left unshown.
                if (push.getAppKey() != null) {
                    if (push.getAppKey().equals(PreferenceUtils.getAppKey(context))) {
                        PushNotification pushNotification = new PushNotification(push);
                        pushNotification.showNotification(context);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;
            } catch (JSONException e) {
                log.e(ErrorUtils.INSTANCE.pushError(
                        ErrorCode.GENERAL_ERROR.getErrorId(),
                        e.getLocalizedMessage())).writeLog();
            }
        }
        // Reached when the message has no data or its data could not be parsed.
        return false;
    }

}
