package com.oblazo.android.customer.models

import org.json.JSONObject

/**
 * Class that contain a customer field model.
 *
 * @property customerFieldKey the customer's field name.
 * @property customerFieldValue the customer's field value. this varies according to the field type
 */
class CustomerField(key: String, value: String?) {
    var customerFieldKey: String? = key
    var customerFieldValue: String? = value

    /**
     * Creates a JSON Object with the object properties.
     *
     * @return a json representation of the customer field.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        customerFieldKey?.let {
            // A null key gives an empty object, and a null value drops the key, e.g.
            // ("color","red") gives {"color":"red"}.
            json.put(it, customerFieldValue)
        }
        return json
    }
    companion object {
        const val CUSTOMER_FIELD_TAG = "customerField"
    }
}
