/*
 * Passes counter replies to the callback, sending the data on a 2xx status and otherwise the
 * ErrorUtils message through onFail, with no other state stored.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.Utils.InboxAuthListener
import org.json.JSONObject

class InboxCountersResponse(context: Context, callback: BaseCallback?) :
        BaseResponse(context, callback) {
    private var listener: InboxAuthListener? = null

    override fun processData(
            responseCode: Int,
            responseMessage: String?,
            responseJson: JSONObject?
    ) {
        super.processData(responseCode, responseMessage, responseJson)

        // Branches on the statusCode and data fields rather than the raw arguments, so it must run
        // after the base processData.
        if (statusCode in 200..299) {
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.showError(statusCode, this.message))
        }
    }
}
