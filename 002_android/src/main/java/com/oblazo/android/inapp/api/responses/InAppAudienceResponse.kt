/*
 * Turns the audience endpoint's HTTP status into a callback call: 2xx and 304 pass the parsed body
 * to onSuccess, and any other status goes to onFail with an error built by ErrorUtils.
 */
package com.oblazo.android.inapp.api.responses

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log

import org.json.JSONObject

class InAppAudienceResponse(context: Context?, callback: BaseCallback?) : BaseResponse(context, callback) {

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        super.processData(responseCode, responseMessage, responseJson)
        when (statusCode) {
            in 200..299 -> {
                callback?.onSuccess(data)
            }
            // If data is null here, InAppAudienceCallback ignores it, so its onSuccess(audience)
            // is not reached.
            304 -> {
                Log("[IND]InAppAudienceResponse", context).i("no audiences changes").writeLog()
                callback?.onSuccess(data)
            }
            else -> {
                callback?.onFail(ErrorUtils.showError(statusCode, message))
            }
        }
    }
}
