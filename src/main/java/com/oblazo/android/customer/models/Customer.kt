package com.oblazo.android.customer.models

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import org.json.JSONObject

/**
 * Class that contain the customer status model.
 *
 * @param context a Android context instance.
 * @property id the customer's id.
 * @property customerId the customer's externalId.
 * @property applicationId the application id.
 */
class Customer (
    context: Context
) {

    //<editor-fold desc="Parameters">
    private val ID = "id"
    private val CUSTOMER_ID = "customerId"
    private val APPLICATION_ID = "applicationId"
    private val CREATED_AT = "createdAt"
    private val UPDATED_AT = "updatedAt"

    var id: String? = null
    var createdAt: String? = null
    var updatedAt: String? = null
    /**
     * Both defaults come from preferences and are only replaced when the response JSON has the
     * key.
     */
    var customerId: String? = CorePreferenceUtils.getExternalId(context)
    var applicationId: String? = CorePreferenceUtils.getApplicationId(context)
    //</editor-fold>

    //<editor-fold desc="Initializers">
    /**
     * Constructor from JSONObject response.
     *
     * @param context a Android context instance.
     * @param jsonObject the response json.
     */
    constructor(
        context: Context,
        jsonObject: JSONObject?
    ) : this(
        context
    ) {
        jsonObject?.let {
            // Keys missing from the JSON keep the defaults set by the primary constructor.
            if (it.has(CUSTOMER_ID)) customerId = it.getString(CUSTOMER_ID)
            if (it.has(APPLICATION_ID)) {
                val responseApplicationId = it.getString(APPLICATION_ID)
                applicationId = responseApplicationId
                // Persists the response applicationId, so later Customer instances default to it.
                CorePreferenceUtils.setApplicationId(context, responseApplicationId)
            }
            if (it.has(ID)) id = it.getString(ID)
            if (it.has(CREATED_AT)) createdAt = it.getString(CREATED_AT)
            if (it.has(UPDATED_AT)) updatedAt = it.getString(UPDATED_AT)
        }
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    //<editor-fold desc="Inherited methods">
    /**
     * Return a JSON string.
     *
     * @return a json representation of the customer.
     */
    override fun toString(): String {
        val jsonObject = JSONObject()
        // JSONObject.put drops keys whose value is null, so unset fields are absent from the
        // output.
        jsonObject.put(ID, id)
        jsonObject.put(CREATED_AT, createdAt)
        jsonObject.put(UPDATED_AT, updatedAt)
        jsonObject.put(CUSTOMER_ID, customerId)
        jsonObject.put(APPLICATION_ID, applicationId)
        return jsonObject.toString()
    }
    //</editor-fold>
    //</editor-fold>
}
