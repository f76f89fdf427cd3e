package com.oblazo.android.hms.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.hms.models.HMSErrorCode
import com.oblazo.android.hms.models.HMSPush
import com.oblazo.android.hms.models.HMSPushNotification
import com.oblazo.android.hms.utils.HMSPreferenceUtils
import com.oblazo.android.hms.utils.HMSUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.net.URL

/**
 * Message service that receives Huawei push messages and shows them as notifications
 */
open class HMSMessagingService : HmsMessageService() {

    private val TAG = "[IND]HMSMessaging"
    var newPush: HMSPush? = null
    var image: Bitmap? = null


    /**
     * Generate new token
     */
    private fun newToken(refreshedToken: String?) {
        val context = applicationContext
        val oldtoken = HMSPreferenceUtils.getPushToken(context)
        // A token is registered only when none is stored yet or the refreshed token differs from the
        // stored one. In every case the refreshed token then replaces the stored value.
        if (HMSPreferenceUtils.getPushToken(context) == null ||
                (refreshedToken != null && refreshedToken != oldtoken)) {
            HMSUtils.registerPushToken(context, refreshedToken, -1)
        }
        /**
         * Store the new token in the preferences
         */
        HMSPreferenceUtils.setPushToken(context, refreshedToken)
    }

    /**
     * Called when a new push token is generated.
     */
    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
        Log.d(TAG, "Refreshed Huawei token: $refreshedToken")
        newToken(refreshedToken)
    }

    /**
     * Implement this method to get failed client registration.
     */
    override fun onTokenError(e: Exception?) {
        super.onTokenError(e)
        val context = applicationContext
        com.oblazo.android.commons.utils.Log(TAG, context).e(TAG + e?.localizedMessage).writeLog()
    }

    /**
     * Builds a push from the data payload and shows its notification when it belongs to this app.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        val context = applicationContext
        val log = com.oblazo.android.commons.utils.Log(TAG, context)
        if (remoteMessage != null) {
            log.d("From: ${remoteMessage.from} To: ${remoteMessage.to}".trimIndent()).writeLog()
            val data = remoteMessage.data
            var jsonObject: JSONObject? = null
            if (data != null) {
                // The data payload is parsed as a JSON object inside the try block.
                try {
                    jsonObject = JSONObject(data)
                    log.i("Data: ${jsonObject.toString(4)}").writeLog()
                    val push = HMSPush(context, jsonObject)
                    newPush = push
                    if (push != null) {
                        log.d("appKey: ${push.appKey}").writeLog()
                        // A push is shown only when its appKey is non-null and equals the app key
                        // stored in preferences. Pushes for any other key are dropped without a
                        // notification.
                        if (push.appKey != null && push.appKey == CorePreferenceUtils.getAppKey(context)) {
                            // Downloading the image and showing the notification run on the IO
                            // dispatcher, because network reads are not allowed on the main
                            // thread. This method returns before the notification appears.
                            GlobalScope.launch (Dispatchers.IO) {
                                // The image field is shared across pushes, so it is cleared first.
                                // Otherwise a push without an image would reuse the previous
                                // push's bitmap.
                                image = null
                                // Check if messages contains image
                                val imageUrl = push.image
                                if (imageUrl != null) {
                                    val deferred = GlobalScope.async { getImage(imageUrl, log) }
                                    image = deferred.await()
                                }
                                // The notification is shown even when the image is missing or
                                // failed to download. In that case the image field is null.
                                showNotification(context, push)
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
     * Get image
     */
    suspend fun getImage(url: String?, log: com.oblazo.android.commons.utils.Log) : Bitmap? {
        // Returns null for a null URL, for any exception while opening or reading the stream, or
        // when the stream cannot be decoded as a bitmap.
        if (url != null) {
            try {
                return URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (ex: Exception) {
                try {
                    log.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "get Image" + ex.localizedMessage).writeLog()
                } catch (ex2: Exception) {
                    log.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "get Image" + ex2.localizedMessage).writeLog()
                }
            }
        }
        return null
    }

    /**
     * show notification
     */
    protected open fun showNotification(context: Context?, push: HMSPush) {
        // Nothing is shown when the context is null. Subclasses may override this method to change
        // how the notification is displayed.
        if (context != null) {
            HMSPushNotification(push).showNotification(context)
        }
    }
}
