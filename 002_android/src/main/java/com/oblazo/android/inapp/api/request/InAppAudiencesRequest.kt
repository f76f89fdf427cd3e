package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils

import java.net.URLEncoder

/**
 * Creacion de la planta de peticion para obtener audiencias
 * @constructor Contexto de ejecucion.
 */
internal class InAppAudiencesRequest(context: Context) : BaseRequest(context) {

    /**
     * Creates the query string
     *
     * @return The query string
     */
    private fun createQueryString(): String {
        // Only lastSync and externalId are URL-encoded. A trailing '&' stays when externalId is null, e.g.
        // "deviceId=abc&".
        var queryString = ""
        val deviceId = CorePreferenceUtils.getDeviceId(context)
        if (deviceId != null) {
            queryString += "deviceId=$deviceId&"
        }
        val lastUpdate = InAppPreferenceUtils.getAudienceLastUpdate(context)
        if (lastUpdate != null) {
            queryString += "$PARAM_LAST_SYNC=${URLEncoder.encode(lastUpdate, "UTF-8")}&"
        }
        val externalId = CorePreferenceUtils.getExternalId(context)
        if (externalId != null) {
            queryString += "externalCode=${URLEncoder.encode(externalId, "UTF-8")}"
        }

        return queryString
    }

    fun getAudiences(): BaseRequest {
        // The query is stored in params and the same request is returned, so a call can be
        // chained.
        params = createQueryString()
        return this
    }

    companion object {
        const val PARAM_LAST_SYNC = "lastSync"
    }
}
