/*
 * Builds the requests for listing, reading and updating inbox pushes on one shared BaseRequest.
 * Setters only store values, so one of the four builder methods must be called afterwards to write
 * params, path and body from them; each builder returns this for sending. The external id is read
 * from preferences when the object is created, and setExternalId replaces it. Every query string
 * ends with the externalId and platform pair, and in webhook auth mode addHeaders adds a Bearer
 * token that is read at send time.
 */
package com.oblazo.android.inbox.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inbox.models.InboxAuthMode
import com.oblazo.android.inbox.models.InboxStatus
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InboxPushRequest(_context: Context?) : BaseRequest(_context) {
    /**
     * These are optional list filters, and any one left null is left out of the GET query string.
     */
    private var page: Int? = null
    private var pageSize: Int? = null
    private var dateFrom: String? = null
    private var dateTo: String? = null
    private var allStatus: Array<InboxStatus>? = null
    private var status: String? = null
    private var sendingIds: ArrayList<Int>? = null
    /**
     * Used by the two WithSendingId builders, and it stays 0 if setSendingId is never called.
     */
    private var sendingId: Int = 0
    /**
     * The sending id is stored in path under this key.
     */
    private var sendingIdTag: String = "{sendingId}"
    private var externalId: String?

    init {
        context = _context
        externalId = (CorePreferenceUtils.getExternalId(_context))
        externalId?.let {
            externalId = CorePreferenceUtils.getExternalId(_context)
        }
    }

    /**
     * A Bearer header is sent only in webhook mode and only when a stored token exists. The token
     * is read when the request is sent, so a retry after a 401 renewal carries the new one.
     */
    override fun addHeaders(): Array<String>? {
        val inboxAuthMode = CorePreferenceUtils.getInboxAuthMode(context)
        if (inboxAuthMode == InboxAuthMode.WEBHOOK.mode) {
            val authToken = CorePreferenceUtils.getAuthToken(context)
            authToken?.let { headers.put("Authorization", "Bearer $it") }
        }
        return super.addHeaders()
    }

    private fun createQueryString(): String {
        var params = ""
        page?.let {
            params += "page=$it" + '&'
        }
        pageSize?.let {
            params += "pageSize=$it" + '&'
        }
        dateFrom?.let {
            params += "dateFrom=$it" + '&'
        }
        dateTo?.let {
            params += "dateTo=$it" + '&'
        }
        // Joins the statuses with commas, lowercases them and URL-encodes the result, so two
        // statuses a and b become status=a%2Cb.
        allStatus?.let {
            var status = ""
            for (i in it.indices) {
                status += "${it[i]}"
                if (i != it.size - 1) {
                    status += ','
                }
            }
            status = URLEncoder.encode(status.lowercase(), "utf-8")
            params += "status=$status" + '&'
        }
        // This pair always goes last because it is the only piece without a trailing ampersand;
        // for example, page 2 and pageSize 10 give
        // page=2&pageSize=10&externalId=X&platform=android.
        params += createQueryStringExternalId()
        return params
    }

    private fun createQueryStringExternalId(): String {
        var params = ""
        params += "externalId=$externalId" + '&'
        var platform = "android"
        // The platform is harmony when the Harmony preference is on, and android otherwise.
        if (CorePreferenceUtils.getHarmonyEnabled(context)) {
            platform = "harmony"
        }
        params += "platform=$platform"
        return params
    }

    private fun createBodyJson(): JSONObject {
        val bodyJson = JSONObject()
        val jsonArrayBody = JSONArray()
        try {
            // If status was never set, its null value leaves the status key out of the body, and
            // an unset sendingIds gives an empty array.
            bodyJson.put("status", status)
            sendingIds?.let {
                for (i in it.indices) {
                    jsonArrayBody.put(it[i])
                }
            }
            bodyJson.put("sendingIds", jsonArrayBody)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return bodyJson
    }

    private fun createBodyStatusJson(): JSONObject {
        return JSONObject().put("status", status)
    }

    /**
     * Builds the paged list query with its filters and no body.
     */
    fun getInboxPushRequest(): BaseRequest {
        params = createQueryString()
        return this
    }

    /**
     * For a bulk update, the query carries only the external id and platform, while the body
     * carries status and sendingIds.
     */
    fun putInboxPushRequest(): BaseRequest {
        params = createQueryStringExternalId()
        body = createBodyJson()
        return this
    }

    fun getInboxPushRequestWithSendingId(): BaseRequest {
        path[sendingIdTag] = "$sendingId"
        params = createQueryStringExternalId()
        return this
    }

    fun putInboxPushRequestWithSendingId(): BaseRequest {
        path[sendingIdTag] = "$sendingId"
        params = createQueryStringExternalId()
        body = createBodyStatusJson()
        return this
    }

    fun setSendingId(id: Int) {
        this.sendingId = id
    }

    fun setExternalId(externalId: String) {
        this.externalId = externalId
    }

    fun setSendingIds(sendingIds: ArrayList<Int>) {
        this.sendingIds = sendingIds
    }


    fun setPage(page: Int) {
        this.page = page
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setDateFrom(dateFrom: String) {
        this.dateFrom = dateFrom
    }

    fun setDateTo(dateTo: String) {
        this.dateTo = dateTo
    }

    fun setAllStatus(allStatus: Array<InboxStatus>) {
        this.allStatus = allStatus
    }

    fun setStatus(status: String) {
        this.status = status
    }

}
