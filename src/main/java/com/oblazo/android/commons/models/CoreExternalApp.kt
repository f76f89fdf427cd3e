/*
 * Models an external app with an id, a name and an Android code. It can be built directly or from
 * a JSONObject, and toJSON writes it back using the same key names.
 */
package com.oblazo.android.commons.models

import org.json.JSONException
import org.json.JSONObject

class CoreExternalApp(var id: Int, var name: String?, var androidCode: String?) {

    private val JSON_ID = "id"
    private val JSON_NAME = "name"
    private val JSON_ANDROID_CODE = "androidCode"

    /**
     * A null json leaves the defaults of id 0 and a null name and code. A JSONException is
     * printed, and any fields read before it keep their new values.
     */
    constructor(json: JSONObject?) : this(0, null, null) {
        json?.let {
            try {
                if(json.has(JSON_ID)) {
                    // The id may arrive either as a numeric string or as a number
                    id = if(json.get(JSON_ID) is String) {
                        Integer.valueOf(json.getString(JSON_ID))
                    } else {
                        json.getInt(JSON_ID)
                    }
                }
                if(json.has(JSON_NAME)) {
                    name = json.getString(JSON_NAME)
                }
                if(json.has(JSON_ANDROID_CODE)) {
                    androidCode = json.getString(JSON_ANDROID_CODE)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /** Writes the keys that the JSON constructor reads. */
    fun toJSON(): JSONObject = JSONObject().put(JSON_ID, id).put(JSON_NAME, name).put(JSON_ANDROID_CODE, androidCode)
}
