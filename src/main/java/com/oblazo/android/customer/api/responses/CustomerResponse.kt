/*
 * Routes a customer API reply to its callback: after the base class handles the response, a 2xx
 * status sends data to onSuccess, and any other status sends an error built from status and
 * message to onFail.
 */
package com.oblazo.android.customer.api.responses

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import org.json.JSONObject

/**
 * Helper to customer response process.
 */
class CustomerResponse (
    context: Context,
    callback: BaseCallback?
) : BaseResponse(context, callback) {
    //<editor-fold desc="Methods">
    /**
     * Process the response data.
     */
    override fun processData(
        responseCode: Int, responseMessage: String?, responseJson: JSONObject?
    ) {
        // Called before the checks below, which read statusCode, message and data as the base
        // class leaves them.
        super.processData(responseCode, responseMessage, responseJson)
        // Inclusive range: 204 counts as success, while 300 or 404 goes to onFail; with no
        // callback set, neither branch does anything.
        if (this.statusCode in 200..299) {
            // Execute the callback response
            this.callback?.onSuccess(data)
        } else {
            // Error response
            this.callback?.let {
                it.onFail(ErrorUtils.showError(this.statusCode, this.message))
            }
        }
    }
    //</editor-fold>
}
