/*
 * Receives HMS push tokens and messages. A new token is compared with the stored one and
 * registered through ServiceUtils. A data message is parsed into a Push and shown only when its
 * appKey matches the stored app key. Display runs in a coroutine on the IO dispatcher, which first
 * downloads the optional image into the image field and then calls the overridable
 * showNotification. newPush and image are instance fields that each incoming message overwrites.
 */
package com.oblazo.android.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.Push
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.models.PushNotification
import com.oblazo.android.utils.ServiceUtils
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

open class HMSMessagingService : HmsMessageService() {

    private val TAG = "[IND]HMSMessaging"
    var newPush: Push? = null
    var image: Bitmap? = null

    /**
     * Service that handles what to do when a token is created
     * @param refreshedToken [String] The created Token
     */
    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
        sendRegistrationToServer(refreshedToken)
    }

    override fun onTokenError(ex: Exception?) {
        super.onTokenError(ex)
        Log(TAG, applicationContext).e("$TAG${ex?.localizedMessage}").writeLog()
    }

    /**
     * Method to register an HMS token and send it to the push service
     * @param refreshedToken [String] Token to be sent to the Push service
     */
    private fun sendRegistrationToServer(refreshedToken: String?) {
        android.util.Log.d(TAG, "Refreshed Huawei token")
        // Registers when nothing is stored yet, or when a non-null token differs from the stored
        // one; for example, stored A and refreshed A skips registration.
        if (PreferenceUtils.getPushToken(applicationContext) == null || (refreshedToken != null && refreshedToken != PreferenceUtils.getPushToken(
                applicationContext
            ))
        ) {
            ServiceUtils.registerPushToken(applicationContext, refreshedToken)
        }
        // Runs after the comparison so the check above sees the previous token; it stores the
        // refreshed value whether or not registration happened.
        PreferenceUtils.setPushToken(applicationContext, refreshedToken)
    }


    override fun onMessageReceived(newRemoteMessage: RemoteMessage?) {
        val applicationContext = applicationContext
        val log = Log(TAG, applicationContext)
        if (newRemoteMessage != null) {
            log.d("From: ${newRemoteMessage.from} To: ${newRemoteMessage.to}".trimIndent()).writeLog()
            val data = newRemoteMessage.data
            if (data != null) {
                try {
                    // A JSONException thrown inside this try is caught below, so a malformed
                    // payload shows no notification.
                    val json = JSONObject(data)
                    log.i("Data: " + json.toString(4)).writeLog()
                    newPush = Push(applicationContext, json)
                    newPush?.let {
                        log.d("appKey: " + it.appKey).writeLog()
                        // A null appKey never matches, so pushes meant for other app keys are
                        // ignored.
                        if(it.appKey != null && it.appKey == PreferenceUtils.getAppKey(applicationContext)) {
                            GlobalScope.launch(Dispatchers.IO) {
                                // Cleared first so a push without an image does not reuse the
                                // bitmap left by an earlier push.
                                image = null
                                if(it.image != null) {
                                    image = GlobalScope.async {
                                        getImage(it.image, log)
                                    }.await()
                                }
                                showNotification(applicationContext, it)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
    }


    /**
     * Asynchronous Task to download the Image from the Push
     */
    suspend fun getImage(url: String?, log: Log): Bitmap? {
        return try {
            // A null url yields null without any network call; otherwise use closes the stream
            // after decoding.
            return url?.let { URL(it).openStream().use { stream -> BitmapFactory.decodeStream(stream) } }
        } catch (e: Exception) {
            // Failures opening or decoding the stream are logged under PUSH_RECEPTION_ERROR and
            // turn into a null image, so the notification is still shown without it.
            try {
                log.e(ErrorUtils.pushError(ErrorCode.PUSH_RECEPTION_ERROR.errorId, e.localizedMessage)).writeLog()
                null
            } catch (e2: Exception) {
                log.e(ErrorUtils.pushError(ErrorCode.PUSH_RECEPTION_ERROR.errorId, e2.localizedMessage)).writeLog()
                null
            }
        }
    }


    /**
     * Method to generate, customize and open notifications
     * @param context [Context]
     * @param push [Push]
     */
    protected open fun showNotification(context: Context?, push: Push?) {
        push?.let {
            PushNotification(push).showNotification(context)
        }
    }
}
