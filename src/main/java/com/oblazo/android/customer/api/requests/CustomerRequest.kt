package com.oblazo.android.customer.api.requests

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Request helper to customer process.
 */
class CustomerRequest (
    context: Context?
) : BaseRequest(context) {
    //<editor-fold desc="Parameters">
    var customerId: String? = CorePreferenceUtils.getExternalId(context)
    var fieldNames: ArrayList<String>? = null
    var fields: JSONObject? = null
    var channel: Channel? = null
    var deviceId: String? = CorePreferenceUtils.getDeviceId(context)
    var link: String? = null
    //</editor-fold>

    //<editor-fold desc="Initializers">
    init {
        this.context = context
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    /**
     * Create a query string.
     *
     * @return the query string.
     */
    private fun createQueryStringCustomerId(): String {
        // Holds only "customerId=<id>" with no leading "&"; stays empty when no customerId is
        // stored.
        var stringBuilder = ""
        customerId?.let {
            stringBuilder += "customerId=$it"
        }
        return stringBuilder
    }

    private fun createQueryString(): String {
        var stringBuilder = "" + createQueryStringCustomerId()
        fieldNames?.let {
            var fieldNamesString = ""
            for (i in it.indices) {
                // Joins names with commas and no trailing comma, e.g. ["a","b"] gives "a,b".
                fieldNamesString += if(it.size == i + 1) {
                    "${it[i]}"
                } else {
                    "${it[i]},"
                }
            }
            // Names go into the query as they are, with no URL encoding.
            stringBuilder += "&fieldNames=$fieldNamesString"
        }
        fields?.let {
            // Appends the JSON text of fields, e.g. {"k":"v"} gives &fields={"k":"v"}.
            stringBuilder += "&fields=$fields"
        }
        return stringBuilder
    }

    private fun createBodyJson(): JSONObject {
        val json = JSONObject()
        try {
            // customerId, channel and deviceId are only sent when a channel is set.
            if (channel != null) {
                json.put("customerId", customerId)
                json.put("channel", channel!!.type)
                if (this.deviceId != null) {
                    json.put("deviceId", this.deviceId)
                }
            }
            // With a null link, JSONObject.put removes the key, so "link" is left out of the body.
            json.put("link", link)
            // A non-null fields object replaces the whole body, so everything built above is
            // discarded.
            if (fields != null) {
                return fields as JSONObject
            }
        } catch (JSONException: JSONException) {
            JSONException.printStackTrace()
        }
        return json
    }

    /**
     * Create a delete json body.
     *
     * @return a json body.
     */
    private fun createDeleteBodyJson(): JSONObject {
        val json = JSONObject()
        val array = JSONArray()
        try {
            fieldNames?.let {
                for (i in it.indices) {
                    array.put(it[i])
                }
            }
            // "fields" is always sent, as an empty array when fieldNames is null.
            json.put("fields", array)
        } catch (JSONException: JSONException) {
            JSONException.printStackTrace()
        }
        return json
    }
    //</editor-fold>

    //<editor-fold desc="Customer">
    /**
     * Create a customer request.
     *
     * @return a base request.
     */
    fun getCustomerRequest(): BaseRequest {
        // Reads only customerId; fieldNames and fields are ignored here.
        params = createQueryStringCustomerId()
        return this
    }
    //</editor-fold>

    //<editor-fold desc="Custom fields">
    /**
     * Create a get customer fields request.
     *
     * @return a base request.
     */
    fun getCustomerFieldRequest(): BaseRequest {
        params = createQueryString()
        return this
    }

    /**
     * Create a put customer fields request.
     *
     * @return a base request.
     */
    fun putCustomerFieldRequest(): BaseRequest {
        params = createQueryStringCustomerId()
        body = createBodyJson()
        return this
    }

    /**
     * Create a delete customer fields request.
     *
     * @return a base request.
     */
    fun deleteCustomerFieldRequest(): BaseRequest {
        params = createQueryStringCustomerId()
        body = createDeleteBodyJson()
        return this
    }
    //</editor-fold>

    //<editor-fold desc="Customer link">
    /**
     * Create a post/delete customer link request.
     *
     * @return a base request.
     */
    fun postAndDeleteCustomerLinkRequest(): BaseRequest {
        // Sets no query params; the body depends on channel, link and fields.
        body = createBodyJson()
        return this
    }
    //</editor-fold>
}
