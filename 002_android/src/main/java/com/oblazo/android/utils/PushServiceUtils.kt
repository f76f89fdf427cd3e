/*
 * Decides whether an incoming push data map belongs to this app and shows it when it does. The map
 * is turned into JSON and parsed into a Push, and its appKey is compared with the stored app key.
 * Only a match builds and shows a PushNotification.
 */
package com.oblazo.android.utils

import android.content.Context
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.Push
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.models.PushNotification
import org.json.JSONException
import org.json.JSONObject

object PushServiceUtils {

    /**
     * Logger Tag
     */
    private const val TAG: String = "[IND]PushServiceUtils"

    /**
     * Validates if the push is a IGT push and, if so, shows it
     *
     * @param context The context of the application
     * @param remoteMessage The remote message to process
     */
    fun isPushOblazo(context: Context, remoteMessage: Map<String, String>): Boolean {
        val logger = Log(TAG, context)
        // The conversion happens outside the try, so only exceptions thrown by the Push parsing
        // below are caught.
        val jsonData = JSONObject(remoteMessage as Map<*, *>)
        return try {
            logger.i("Data: " + jsonData.toString(4)).writeLog()
            val push = Push(context, jsonData)
            logger.d("appKey: " + push.appKey).writeLog()
            // A push with no appKey, or with a key that differs from the stored one (for example,
            // another app's key), returns false and is not shown.
            if (push.appKey == null) {
                false
            } else if (push.appKey != PreferenceUtils.getAppKey(context)) {
                false
            } else {
                PushNotification(push).showNotification(context)
                return true
            }
        } catch (e: JSONException) {
            // Only JSONException is caught. It is logged as GENERAL_ERROR and the push is reported
            // as not shown, while any other exception propagates to the caller.
            logger.e(
                ErrorUtils.pushError(
                    ErrorCode.GENERAL_ERROR.errorId,
                    "isPushOblazo: " + e.localizedMessage
                )
            ).writeLog()
            false
        }
    }

}
