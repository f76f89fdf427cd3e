package com.oblazo.android.push.utils

import android.content.Context
import android.net.wifi.SupplicantState
import com.oblazo.android.push.api.Client
import com.oblazo.android.push.api.requests.EventRequest
import com.oblazo.android.push.services.UNKNOWNSSID

/**
 * Utilidades de la red Wi-Fi del dispositivo
 */
object WifiUtils {

    /**
     * Guarda la red Wi-Fi actual y envía el evento de red con ella.
     *
     * @param context Context
     * @param ssid nombre de la red, sin comillas
     * @param state estado del supplicant; conectado cuando la asociación está completa
     */
    @JvmStatic
    fun setWifiRequest(context: Context, ssid: String, state: SupplicantState) {
        PushPreferenceUtils.setNetworkSSID(context, ssid)
        val request = EventRequest(context)
        request.setEventType("update")
        request.setNetworkConnected(state == SupplicantState.COMPLETED && ssid != UNKNOWNSSID)
        request.setNetworkSSID(ssid)
        Client.postSendNetworkEvent(request, null)
    }
}
