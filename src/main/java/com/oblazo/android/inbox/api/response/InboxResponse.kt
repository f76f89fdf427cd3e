/*
 * Handles inbox replies: on a 2xx status it saves the externalCode of the data as the stored
 * external id, which the inbox request classes read when they are created, and then calls
 * onSuccess. Other statuses go to onFail.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.Utils.InboxAuthListener
import org.json.JSONException
import org.json.JSONObject

class InboxResponse(context: Context, callback: BaseCallback?) :
        BaseResponse(context, callback) {
    private val JSON_EXTERNAL_CODE: String = "externalCode"
    private var listener: InboxAuthListener? = null

    override fun processData(
            responseCode: Int,
            responseMessage: String?,
            responseJson: JSONObject?
    ) {
        super.processData(responseCode, responseMessage, responseJson)

        if (statusCode in 200..299) {
            try {
                val externalId: String? = getExternalIdFromJson(data)
                externalId?.let {
                    CorePreferenceUtils.setExternalId(context, it)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.showError(statusCode, this.message))
        }
    }

    @Throws(JSONException::class)
    fun getExternalIdFromJson(jsonObject: JSONObject): String? {
        // Returns null when the key is absent, so nothing is saved.
        return if (jsonObject.has(JSON_EXTERNAL_CODE)) {
            jsonObject.getString(JSON_EXTERNAL_CODE)
        } else null
    }

}
