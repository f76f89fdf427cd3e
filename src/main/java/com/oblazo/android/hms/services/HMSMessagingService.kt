/*
 * Handles Huawei push callbacks: it stores and registers refreshed tokens, and it turns incoming
 * message data into displayed notifications. A token goes through newToken, which compares it with
 * the stored token before overwriting that stored value. A message goes from onMessageReceived
 * through JSON parsing into HMSPush and an app-key check. It then moves to an IO coroutine that
 * downloads the optional image through getImage and calls showNotification. The newPush and image
 * fields are instance state written on these paths, and image is shared by every message handled
 * by this service. showNotification is open so that subclasses can change how a push is displayed.
 */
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
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

open class HMSMessagingService : HmsMessageService() {

    private val TAG: String = "[IND]HMSMessaging"
    var newPush: HMSPush? = null
    var image: Bitmap? = null

    private fun newToken(refreshedToken: String?) {
        val context = applicationContext
        // && binds tighter than ||. Registration happens only when no token is stored yet, or when
        // the refreshed token differs from the stored one.
        if (HMSPreferenceUtils.getPushToken(context) == null || refreshedToken != null && refreshedToken != HMSPreferenceUtils.getPushToken(
                context)) {
            HMSUtils.registerPushToken(context, refreshedToken, -1)
        }
        // The token is stored unconditionally, so the comparison above must run first. A null
        // refreshed token also overwrites the stored value.
        HMSPreferenceUtils.setPushToken(context, refreshedToken)
    }


    /**
     * Cuando se refresca el token
     *
     * @param refreshedToken el token refrescado
     */
    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
        Log.d(TAG, "Refreshed Huawei token: $refreshedToken")
        newToken(refreshedToken)
    }

    /**
     * Cuando se produce un error el token
     *
     * @param ex el error
     */
    override fun onTokenError(ex: Exception?) {
        super.onTokenError(ex)
        // The error goes to the commons Log with the tag prefixed to the message and is then
        // written.
        com.oblazo.android.commons.utils.Log(TAG, applicationContext)
            .e(
                TAG +
                        ex?.localizedMessage
            )
            .writeLog()
    }


    /**
     * Cuando se recive un mensaje
     *
     * @param newRemoteMessage mensaje recibido
     */
    override fun onMessageReceived(newRemoteMessage: RemoteMessage?) {

        val context = applicationContext
        val log = com.oblazo.android.commons.utils.Log(TAG, context)
        if (newRemoteMessage != null) {
            log.d(
                ("From: " + newRemoteMessage.from + " To: " + newRemoteMessage.to).trimIndent()
            ).writeLog()
            val data = newRemoteMessage.data
            if (data != null) {
                try {
                    // Message data that is not valid JSON throws JSONException here. The catch
                    // below only prints the stack trace, and the push is dropped.
                    val jsonData = JSONObject(data)
                    log.i("Data: " + jsonData.toString(4)).writeLog()
                    val push = HMSPush(context, jsonData)
                    newPush = push
                    log.d("appKey: ${push.appKey}").writeLog()
                    // A push is shown only when its appKey equals the stored app key. Other pushes
                    // are still parsed and kept in newPush but are not displayed.
                    if (push.appKey != null && push.appKey == CorePreferenceUtils.getAppKey(
                            context
                        )) {
                        // The coroutine runs on the IO dispatcher because getImage opens a network
                        // stream.
                        GlobalScope.launch(Dispatchers.IO) {
                            // The image is cleared per message so that a push without an image
                            // does not reuse the previous bitmap.
                            image = null
                            val imageUrl = push.image
                            if (imageUrl != null) {
                                // The download is awaited before showNotification. The
                                // notification therefore sees either the decoded bitmap or null.
                                image = GlobalScope.async { getImage(imageUrl, log) }.await()
                            }
                            showNotification(context, push)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Obtiene la imagen de la url
     *
     * @param url    la url de la imagen
     * @param log    el log
     * @return el bitmap
     */
    suspend fun getImage(url: String?, log: com.oblazo.android.commons.utils.Log): Bitmap? {
        var bitmap: Bitmap? = null
        if (url != null) {
            try {
                // use closes the stream even when decoding throws. decodeStream returns null for
                // data it cannot decode, so such an image ends as a null bitmap.
                bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                // When the first log attempt throws, the inner catch logs the logging exception
                // instead. The method then still returns null.
                try {
                    log.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "get Image" + e.localizedMessage)
                        .writeLog()
                } catch (e1: Exception) {
                    log.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "get Image" + e1.localizedMessage)
                        .writeLog()
                }
            }
        }
        return bitmap
    }

    /**
     * Muestra una notificacion push
     *
     * @param context el context
     * @param push    el push de la notificacion
     */
    protected open fun showNotification(
        context: Context?,
        push: HMSPush
    ) {
        // With a null context nothing is displayed.
        context?.let {
            val notification = HMSPushNotification(push)
            notification.showNotification(it)
        }
    }
}
