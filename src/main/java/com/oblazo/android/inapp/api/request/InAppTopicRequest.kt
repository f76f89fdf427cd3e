/*
 * Prepares a topic request whose query string asks for page 0 with a limit of 10. getTopics sets
 * that string and returns this request.
 */
package com.oblazo.android.inapp.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest

class InAppTopicRequest(context: Context) : BaseRequest(context) {

    fun getTopics():BaseRequest{
        val params = createQueryString()
        this.params = params
        return this
    }

    private fun createQueryString():String {
        var query = ""
        query = query + "limit=10&"
        query = query + "page=0"
        return query
    }
}
