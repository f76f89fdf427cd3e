/*
 * Handles incoming FCM data payloads for this SDK. isPushOblazo turns the message map into a Push
 * and claims it only when its appKey matches the stored app key; a claimed push is shown as a
 * notification and passed to sendPushEventReceived. That method always broadcasts the push. Only
 * when an acknowledgement is requested and notifications are enabled does it also broadcast the
 * ack and post a received event through Client. The isPushSecure overloads reduce to one rule: the
 * ack flag and the secured-data preference must both be set.
 */
package com.oblazo.android.push.utils

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.push.api.Client
import com.oblazo.android.push.api.requests.EventRequest
import com.oblazo.android.push.models.Push
import com.oblazo.android.push.models.PushNotification
import org.json.JSONException
import org.json.JSONObject

/**
 * Class service utils.
 *
 */
object PushServiceUtils {
    private val TAG = "[IND]PushServiceUtils"
    /**
     * Check if the data from the notification is oblazo.
     * @param context Context of the app.
     * @param remoteMessage RemoteMessage data.
     * @return Indicates if is or not an oblazo push.
     */
    fun isPushOblazo(context: Context, remoteMessage: Map<String, String>) : Boolean {
        val mLog = Log(TAG, context)
        // The cast lets the map be passed to the JSONObject(Map) constructor.
        val data = remoteMessage as Map<*, *>
        val json = JSONObject(data)
        try {
            mLog.i("Data: ${json.toString(4)}").writeLog()
            val push = Push(context, json)

            mLog.d("appKey: ${push.appKey}").writeLog()
            // A push without an appKey, or with another app's key, is left alone: nothing is shown
            // and no event is sent.
            if (push.appKey == null) {
                return false
            }

            if (push.appKey != CorePreferenceUtils.getAppKey(context)) {
                return false
            }

            PushNotification(push).showNotification(context)
            sendPushEventReceived(context, push)
            return true
        } catch (jsone: JSONException) {
            mLog.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR, "isPushOblazo: ${jsone.localizedMessage}")).writeLog()
        }

        return false
    }

    /**
     * Send event PUSH_ACK.
     */
    fun sendPushEventReceived(context: Context, push: Push) {
        ServiceUtils.sendPushToBroadcast(context, push)
        // Posting the event only when notifications are enabled means no acknowledgement is sent
        // for a push the user could not see.
        if (push.sendEventAck && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            ServiceUtils.sendPushAckToBroadcast(context, push)
            val pushReceivedEvent = EventRequest(context)
            push.applicationId?.let {
                // applicationId is stored as a string and converted to Int for the request.
                pushReceivedEvent.applicationId = it.toInt()
            }
            if (CorePreferenceUtils.getSecuredDataEnabled(context)) {
                pushReceivedEvent.pushSecure = true
            }

            pushReceivedEvent.pushId = push.pushId.toString()

            Client.postPushReceivedEvent(pushReceivedEvent)
        }
    }

    /**
     * Check if push is with Secure Data
     * @param context Context
     * @param remoteMessage RemoteMessage
     */
    fun isPushSecure(
        context: Context,
        remoteMessage: RemoteMessage
    ): Boolean {
        // Builds a Push from the raw data and delegates, so both overloads apply the same rule.
        val data = remoteMessage.data as Map<*, *>
        val json = JSONObject(data)
        val push = Push(context, json)
        return isPushSecure(context, push)

    }

    /**
     * Check if push is with Secure Data
     * @param context Context
     * @param push Push
     */
    fun isPushSecure(
        context: Context,
        push: Push
    ): Boolean {
        if (push.sendEventAck && CorePreferenceUtils.getSecuredDataEnabled(context)) {
            return true
        }
        return false
    }
}
