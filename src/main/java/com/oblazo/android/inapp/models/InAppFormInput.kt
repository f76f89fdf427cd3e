/*
 * Describes one form field: its id, name, InAppFormType and two flags. They are filled from a JSON
 * object key by key, and a missing key leaves the constructor default, which is null, or false for
 * the flags.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

class InAppFormInput(
    var id: String? = null,
    var name: String? = null,
    var type: InAppFormType? = null,
    var required: Boolean,
    var sendToCustomer: Boolean,
) {
    constructor(jsonObject: JSONObject?) : this(null, null, null, false, false) {

        jsonObject?.let {
            if (it.has(ID)) {
                id = it.getString(ID)
            }

            if (it.has(NAME)) {
                name = it.getString(NAME)
            }

            if (it.has(TYPE)) {
                // An unknown type string makes from throw NoSuchElementException, which this
                // constructor does not catch.
                type = InAppFormType.from(it.getString(TYPE))
            }

            if (it.has(REQUIRED)) {
                required = it.getBoolean(REQUIRED)
            }

            if (it.has(SEND_TO_CUSTOMER)) {
                sendToCustomer = it.getBoolean(SEND_TO_CUSTOMER)
            }
        }

    }

    override fun toString(): String {
        val json = JSONObject()

        id?.let { json.put(ID, it) }
        name?.let { json.put(NAME, it) }
        type?.let { json.put(TYPE, it) }
        // The two flags are written every time, even when false, while null text fields and a null
        // type are left out.
        json.put(REQUIRED, required)
        json.put(SEND_TO_CUSTOMER, sendToCustomer)

        return json.toString()
    }

    companion object {
        private var ID = "id"
        private var NAME = "name"
        private var TYPE = "type"
        private var REQUIRED = "required"
        private var SEND_TO_CUSTOMER = "sendToCustomer"
    }

}
