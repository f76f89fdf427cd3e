/*
 * Builds the JSON body for submitting an in-app form and attaches it to the inherited request.
 * postForm fills the base class body from createBody and returns the same request, so it has to be
 * called before the request is sent.
 */
package com.oblazo.android.inapp.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.models.InApp

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class InAppFormRequest (context: Context, val inApp: InApp, private val jsonForm: JSONObject?): BaseRequest(context) {

    companion object {
        private var applicationId: String? = null
        private var topicCodes: ArrayList<String>? = null
    }

    /**
     * Device id, form and external id are added only when non-null. A JSONException is printed,
     * and the partly filled object is still returned.
     */
    private fun createBody(): JSONObject {
        val params = JSONObject()
        try {
            CorePreferenceUtils.getDeviceId(context)?.let{ params.put("deviceId", it) }
            jsonForm?.let { params.put("form", it) }
            CorePreferenceUtils.getExternalId(context)?.let { params.put("externalCode", it) }
            params.put("inAppId", inApp.getInAppId())
            params.put("version", inApp.getVersion())
            // The platform is "harmony" when that preference flag is set, otherwise "android".
            params.put("platform", if(CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return params
    }

    fun postForm(): BaseRequest {
        body = createBody()
        return this
    }

}
