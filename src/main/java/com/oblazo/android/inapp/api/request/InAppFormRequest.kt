/*
 * Builds the JSON body for a request that submits an in-app form, adding the device id, external
 * code, in-app id, version and platform alongside the form. postForm sets that body on this
 * request and returns the same object, so calls can be chained.
 */
package com.oblazo.android.inapp.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.models.InApp
import org.json.JSONException
import org.json.JSONObject

class InAppFormRequest(context: Context, val inApp: InApp, private val jsonForm: JSONObject?) :
    BaseRequest(context) {

    companion object {
        private var applicationId: String? = null
        private var topicCodes: ArrayList<String>? = null
    }

    fun postForm(): BaseRequest {
        val body = createBody()
        this.body = body
        return this
    }

    /**
     * The device id, form and external id are put only when non-null, so their keys are left out
     * rather than set to null. A JSONException is printed and the partly built object is returned.
     */
    private fun createBody(): JSONObject {
        val json = JSONObject()
        try {
            val deviceId = CorePreferenceUtils.getDeviceId(context)
            if (deviceId != null) {
                json.put("deviceId", deviceId)
            }
            if (jsonForm != null) {
                json.put("form", jsonForm)
            }
            val externalId = CorePreferenceUtils.getExternalId(context)
            if (externalId != null) {
                json.put("externalCode", externalId)
            }
            json.put("inAppId", this.inApp.getInAppId())
            json.put("version", this.inApp.getVersion())
            val platform = if (CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
            json.put("platform", platform)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        return json
    }

}
