/*
 * Builds the query strings and JSON bodies for customer requests on top of BaseRequest. The
 * constructor fills customerId and deviceId from CorePreferenceUtils. Callers then set fieldNames,
 * fields, link or channel. Each public builder copies those values into the inherited params
 * and/or body and returns the same instance. The builders read the mutable fields at call time, so
 * they must be set before the builder is called.
 */
package com.oblazo.android.customer.api.requests

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomerRequest(context: Context?) : BaseRequest(context) {

    var customerId: String? = null
    var fieldNames: ArrayList<String>? = null
    var fields: JSONObject? = null
    var link: String? = null
    var channel: Channel? = null
    var deviceId: String? = null

    init {
        customerId = CorePreferenceUtils.getExternalId(context)
        deviceId = CorePreferenceUtils.getDeviceId(context);
        this.context = context
    }

    /**
     * Returns "" when customerId is null. The "&" parts added by createQueryString then start the
     * query string directly.
     */
    private fun createQueryStringCustomerId(): String {
        var query = ""
        if (customerId != null) {
            query += "customerId=" + customerId
        }
        return query
    }

    private fun createQueryString(): String {
        var query = ""
        query += createQueryStringCustomerId()
        if (fieldNames != null) {
            var fields = ""
            // Joins the names with commas and adds none after the last one. For example, ["a","b"]
            // yields "a,b", so the query gets "&fieldNames=a,b". An empty list yields
            // "&fieldNames=".
            for (field in fieldNames.orEmpty().indices) {
                if (fieldNames?.size == (field + 1)) {
                    fields += (fieldNames?.get(field) ?: "")
                } else {
                    fields += ((fieldNames?.get(field) ?: "") + ',')
                }
            }
            query += "&fieldNames=" + fields
        }
        if (this.fields != null) {
            // The object is appended as its JSON text through string concatenation.
            query += "&fields=" + this.fields
        }
        return query
    }

    private fun createBodyJson(): JSONObject {
        var bodyJson = JSONObject()
        try {
            // customerId, channel and deviceId are written only when a channel is set. With
            // org.json, putting a null link leaves no "link" key.
            if (channel!=null) {
                bodyJson.put("customerId", customerId)
                bodyJson.put("channel", channel?.type)
                if (deviceId != null) {
                    bodyJson.put("deviceId", deviceId)
                }
            }
            bodyJson.put("link", link)
            if (fields != null) {
                // A non-null fields object replaces the whole body, so customerId, channel,
                // deviceId and link are dropped.
                bodyJson = fields as JSONObject
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return bodyJson
    }

    private fun createDeleteBodyJson(): JSONObject {
        val bodyJson = JSONObject()
        val fieldsArray = JSONArray()
        try {
            // When fieldNames is null the body is still {"fields":[]}.
            if (fieldNames != null) {
                for (field in fieldNames.orEmpty().indices) {
                    fieldsArray.put(fieldNames!![field])
                }
            }
            bodyJson.put("fields", fieldsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return bodyJson
    }

    /**
     * GET CUSTOMER REQUEST
     */
    fun getCustomerRequest(): BaseRequest {
        params = createQueryStringCustomerId()
        return this
    }

    /**
     * GET FIELDS CUSTOMER REQUEST
     */
    fun getCustomerFieldRequest(): BaseRequest {
        params = createQueryString()
        return this
    }

    /**
     * PUT CUSTOMER FIELD REQUEST
     */
    fun putCustomerFieldRequest(): BaseRequest {
        // The query carries only customerId. The fields object travels in the body through
        // createBodyJson.
        params = createQueryStringCustomerId()
        body = createBodyJson()
        return this
    }

    /**
     * DELETE CUSTOMER FIELD REQUEST
     */
    fun deleteCustomerFieldRequest(): BaseRequest {
        params = createQueryStringCustomerId()
        body = createDeleteBodyJson()
        return this
    }

    /**
     * POST AND DELETE CUSTOMER LINK REQUEST
     */
    fun postAndDeleteCustomerLinkRequest(): BaseRequest {
        // No params are set here. The customer identity reaches the body only when channel is
        // non-null.
        body = createBodyJson()
        return this
    }
}
