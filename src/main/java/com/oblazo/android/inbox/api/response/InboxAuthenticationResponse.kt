/*
 * Handles the authentication reply: on a 2xx status it stores the token field of the response data
 * as the auth token and passes the data to onSuccess. Any other status goes to onFail with the
 * ErrorUtils message.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import org.json.JSONObject

class InboxAuthenticationResponse(context: Context, callback: BaseCallback?) :
        BaseResponse(context, callback) {
    private val TOKEN: String = "token"
    override fun processData(
            responseCode: Int,
            responseMessage: String?,
            responseJson: JSONObject?
    ) {
        super.processData(responseCode, responseMessage, responseJson)
        if (statusCode in 200..299) {
            // If data is null, a null token is stored.
            val token: String? = data?.getString(TOKEN)
            CorePreferenceUtils.setAuthToken(context, token)
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.showError(statusCode, this.message))
        }
    }
}
