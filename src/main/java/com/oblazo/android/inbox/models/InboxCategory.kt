/*
 * Reads an optional id, code and name from a category JSON object. Each stays null when the object
 * is null or lacks the key.
 */
package com.oblazo.android.inbox.models

import org.json.JSONObject

/**
 * Inbox category model
 */
class InboxCategory(json: JSONObject?) {

    val ID = "ID"
    val CODE = "CODE"
    val NAME = "name"

    var id: Int? = null
    var code: String? = null
    var name: String? = null

    init {
        json?.let {
            if (json.has(ID)) {
                // getInt throws if the ID value is not numeric.
                id = json.getInt(ID)
            }
            if (json.has(CODE)) {
                code = json.getString(CODE)
            }
            if (json.has(NAME)) {
                name = json.getString(NAME)
            }
        }
    }
}
