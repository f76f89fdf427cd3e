package com.oblazo.android.push.utils

import android.app.ActivityManager
import android.content.Context

import com.google.firebase.messaging.RemoteMessage
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.push.callbacks.PushTokenCallback
import com.oblazo.android.push.models.Push
import com.oblazo.android.push.models.PushErrorModel
import com.oblazo.android.push.models.PushNotification

import org.json.JSONException
import org.json.JSONObject

/**
 * Clase con utilidades para notificaciones con Firebase
 *
 * @property TAG
 */
object FirebaseUtils {
    private const val TAG: String = "[IND]FirebaseUtils"

    /**
     * Método que asigna el [pushToken] de Firebase a las preferencias de la aplicación y lo registra
     * en interno.
     *
     * @param context Contexto de aplicación
     */
    fun setPushToken(context: Context?) {
        val log = Log(TAG, context)
        ServiceUtils.getPushToken(
            context,
            object : PushTokenCallback() {
                // Re-registers only when no token is stored yet or the new one differs; the
                // received token is saved in every case.
                override fun onSuccess(token: String?) {
                    log.d("Refreshed token: $token").writeLog()
                    //Comprobamos si tenemos token almacenado y es diferente al actual.
                    if (PushPreferenceUtils.getPushToken(context) == null) {
                        ServiceUtils.registerPushToken(context, token, -1)
                    } else if (token != null && token != PushPreferenceUtils.getPushToken(context)) {
                        ServiceUtils.registerPushToken(context, token, -1)
                    }
                    PushPreferenceUtils.setPushToken(context, token)
                }

                override fun onError(pushErrorModel: PushErrorModel) {
                    log.e(pushErrorModel.errorMessage?.errorMessage).writeLog()
                }
            }
        )
    }


    /**
     * Método que comprueba si el [RemoteMessage] recibido es un push de oblazo
     * con el appKey de la aplicación
     *
     * @param context Contexto de aplicación
     * @param remoteMessage RemoteMessage recibido
     * @return true si el push pertenece a la aplicación
     */
    fun isOblazoPush(context: Context?, remoteMessage: RemoteMessage): Boolean {
        val data: Map<String, String> = remoteMessage.data
        // Each data entry becomes a top-level string field of the JSON object.
        val obj = JSONObject(data as Map<*, *>)
        return try {
            val push = Push(context,obj)
            // The push is ours only if its appKey is present, passes validation and equals the
            // stored appKey.
            if (push.appKey == null) false else if (!CoreValidations.isValidated(push.appKey)) {
                return false
            } else push.appKey == CorePreferenceUtils.getAppKey(context)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }
    /**
     * Mótodo para inicializar la notificación push
     *
     * @param context Contexto de aplicación
     * @param remoteMessage RemoteMessage recibido
     * @return resultado de mostrar la notificación, o null si no hay datos
     */
    fun pushNotificationOblazo(
        context: Context,
        remoteMessage: RemoteMessage
    ): Boolean? {
        //Se muestra en el log, los datos del remoteMessage recibido
        val log = Log(TAG, context)
        log.d(
            """
            From: ${remoteMessage.from}
            To: ${remoteMessage.to}
            """.trimIndent()
        ).writeLog()
        // Check si tiene datos de carga
        val data = remoteMessage.data
        // Returns null, not false, when the message carries no data map.
        return if (data != null) {
            showNotification(context, JSONObject(data as Map<*, *>))
        } else null
    }

    /**
     * Método que muestra la notificación recibida.
     * Procesa el [JSONObject] recibido a un [Push]
     * y muestra la notificación
     *
     * @param context Contexto de aplicación
     * @param json JSONObject con los datos recibidos
     * @return true si se ha mostrado la notificación
     */
    fun showNotification(context: Context, json: JSONObject): Boolean {

        val log = Log(TAG, context)
        return try {
            log.i("Data: " + json.toString(4)).writeLog()
            val push = Push(context, json)
            log.d("appKey: ${push.appKey}").writeLog()

            // Unlike isOblazoPush, the appKey is compared here without validation.
            if (push.appKey == null) false
            else if (push.appKey != CorePreferenceUtils.getAppKey(context)) false
            else {
                //Notificación estándar de oblazo
                PushNotification(push).showNotification(context)

                //Si existiera la librería de oblazo para android auto
                // mostraría la notificación para Android Auto
                val cls = Utils.isImplementedClass("com.oblazo.android.auto.utils.NotificationUtils")
                if (cls != null) {
                    val method = cls.getDeclaredMethod(
                        "showNotificationSDL",
                        Context::class.java,
                        String::class.java
                    )
                    // The class object is passed as receiver, so showNotificationSDL must be
                    // static.
                    method.invoke(cls, context, push.toString())
                }
                true
            }
        } catch (e: JSONException) {
            log.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR, "showNotification: ${e.localizedMessage}")).writeLog()
            false
        }
    }

    /**
     * Método que permite saber si un servicio está en ejecución
     *
     * @param context Contexto de aplicación
     * @param serviceClass Clase del servicio que queremos saber si está en ejecución
     * @return booleano si el servicio está en ejecución
     */
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        // A missing activity service throws rather than returning false.
        val applicationSystemService =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        applicationSystemService?.let { manager ->
            val runningServices = manager.getRunningServices(Integer.MAX_VALUE)
            for (service: ActivityManager.RunningServiceInfo in runningServices) {
                if (service.service.className == serviceClass.name) {
                    return true
                }
            }
        } ?: throw  NullPointerException("null cannot be cast to non-null type android.app.ActivityManager")
        return false
    }

    /**
     * Método para obtener el [PushToken] desde [SharedPreferences]
     *
     * @param context Contexto de la aplicación
     * @return String del [PushToken]
     */
    fun getFirebaseSharedPreferencesToken(context: Context): String? {
        var firebaseToken: String? = null
        var authorizedEntity = "?"
        try {
            authorizedEntity = PushPreferenceUtils.getSenderId(context).toString()
            // Reads another library's preferences file; the entry key embeds the sender id and
            // holds JSON with a token field.
            val firebaseSharedPref = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
            val json = firebaseSharedPref.getString("|T|$authorizedEntity|*", "")
            // A missing entry, an empty string or JSON without "token" all give null.
            if (json != null && json != "") {
                val obj = JSONObject(json)
                if (obj.has("token")) firebaseToken = obj.getString("token")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return firebaseToken
    }
}
