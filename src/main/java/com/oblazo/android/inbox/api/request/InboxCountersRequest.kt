package com.oblazo.android.inbox.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inbox.models.InboxAuthMode

class InboxCountersRequest(_context: Context?) : BaseRequest(_context) {
    private var externalId: String?

    init {
        context = _context
        externalId = (CorePreferenceUtils.getExternalId(_context))
        if (externalId != null) {
            externalId = CorePreferenceUtils.getExternalId(_context)
        }
    }

    /**
     * An Authorization header is added only in webhook auth mode and only when a token is
     * stored. Otherwise the request goes out without one. The token is read when the request is
     * sent, so a retry after a 401 renewal carries the new one.
     */
    override fun addHeaders(): Array<String>? {
        val inboxAuthMode = CorePreferenceUtils.getInboxAuthMode(context)
        if (inboxAuthMode == InboxAuthMode.WEBHOOK.mode) {
            val authToken = CorePreferenceUtils.getAuthToken(context)
            authToken?.let { headers.put("Authorization", "Bearer $it") }
        }
        return super.addHeaders()
    }


    private fun createQueryStringExternalId(): String {
        return "externalId=${externalId}"
    }

    /**
     * The query string is built from externalId at call time, so call setExternalId before this.
     */
    fun getInboxCounters(): BaseRequest {
        params = createQueryStringExternalId()
        return this
    }

    fun setExternalId(externalId: String) {
        this.externalId = externalId
    }

}
