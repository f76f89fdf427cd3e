package com.oblazo.android.utils

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.oblazo.android.callbacks.PushTokenCallback
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.Push
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.models.PushNotification
import org.json.JSONException
import org.json.JSONObject

/**
 * Firebase utils
 */
object FirebaseUtils {
    private const val TAG = "[IND]FirebaseUtils"

    /**
     * Set push token in SDK
     *
     * @param context Context of the application.
     */
    fun setPushToken(context: Context?) {
        val logger = Log(TAG, context)
        ServiceUtils.getPushToken(context, object: PushTokenCallback() {
            override fun onSuccess(token: String?) {
                logger.d("Refreshed token: $token").writeLog()
                // The token is registered only when none is stored yet, or when it equals the
                // stored one. A token that differs from a stored one is only saved below.
                if (PreferenceUtils.getPushToken(context) == null ||
                        token != null &&
                        token == PreferenceUtils.getPushToken(context)) {
                    ServiceUtils.registerPushToken(context, token, -1)
                }
                // The stored token is overwritten on every success, even when it is null.
                PreferenceUtils.setPushToken(context, token)
            }

            override fun onError(error: com.oblazo.android.commons.models.Error) {
                logger.e(error.errorMessage).writeLog()
            }
        })
    }

    /**
     * Push notification oblazo
     *
     * @param context The context
     * @param remoteMessage The remote message to process
     * @return true if the notif is IGT; false if it's another company notif
     */
    fun pushNotificationOblazo(context: Context, remoteMessage: RemoteMessage): Boolean {
        val logger = Log(TAG, context)
        logger.d("""
            From: ${remoteMessage.from}
            To: ${remoteMessage.to}
            """.trimIndent()).writeLog()
        // A message without a data map is treated as not ours.
        val jsonData = remoteMessage.data ?: return false
        return showNotification(context, JSONObject(jsonData))
    }

    /**
     * Shows notification
     *
     * @param context Context of the application.
     * @param json Data of the push.
     * @return true if the notif is IGT; false if it's another company notif.
     */
    fun showNotification(context: Context, json: JSONObject): Boolean {
        val logger = Log(TAG, context)
        return try {
            logger.i("Data: " + json.toString(4)).writeLog()
            val push = Push(context, json)
            logger.d("appKey: " + push.appKey).writeLog()
            // Only a push whose appKey matches the configured app key is shown. A missing or
            // foreign key returns false and shows nothing.
            if (push.appKey == null) {
                false
            } else if (push.appKey != PreferenceUtils.getAppKey(context)) {
                false
            } else {
                PushNotification(push).showNotification(context)
                true
            }
        } catch (e: JSONException) {
            logger.e(ErrorUtils.pushError(
                ErrorCode.GENERAL_ERROR.errorId,
                "showNotification: " + e.localizedMessage)).writeLog()
            false
        }

    }

    /**
     * Gets firebase shared preferences token
     *
     * @param context Context of the application.
     * @return token The push token assigned to the user in FCM/GMS
     */
    fun getFirebaseSharedPreferencesToken(context: Context): String? {
        return try {
            // Reads the token that Google Play services caches under the key "|T|<senderId>|*",
            // whose value is a JSON object with a "token" field. An empty value or a missing field
            // gives null, and malformed JSON is caught and returns null.
            val sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
            val sharedPreferencesFCM = sharedPreferences.getString(
                    "|T|" + PreferenceUtils.getSenderId(
                            context) + "|*",
                    ""
            )
            var token: String? = null
            if (sharedPreferencesFCM != null && sharedPreferencesFCM != "") {
                val jo = JSONObject(sharedPreferencesFCM)
                if (jo.has("token")) token = jo.getString("token")
            }
            token
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }
}
