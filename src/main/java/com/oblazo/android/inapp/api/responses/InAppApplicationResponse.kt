/*
 * Routes a processed server response to its callback: a success when the status falls in the 2xx
 * range, otherwise a failure built from the status and message.
 */
package com.oblazo.android.inapp.api.responses

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils

import org.json.JSONObject

class InAppApplicationResponse(context: Context?, callback: BaseCallback?) : BaseResponse(context, callback) {

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        // statusCode, data and message are read below only after the base processing of the raw
        // response has run.
        super.processData(responseCode, responseMessage, responseJson)
        when (statusCode) {
            in 200..299 -> callback?.onSuccess(data)
            else -> callback?.onFail(ErrorUtils.showError(statusCode, message))
        }
    }
}
