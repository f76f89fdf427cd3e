/*
 * Wraps a caller-filled JSON object as the body of an inbox authentication request, which
 * postInboxAuth returns for sending.
 */
package com.oblazo.android.inbox.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import org.json.JSONObject

class InboxAuthenticationRequest(context: Context) :
        BaseRequest(context) {
    var json: JSONObject = JSONObject()

    fun postInboxAuth(): BaseRequest {
        body = json
        return this
    }
}
