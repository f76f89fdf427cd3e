package com.oblazo.android.inapp.Utils

import org.json.JSONObject

/**
 * In app model utils
 */
internal object InAppModelUtils {
    /**
     * Convert to json
     *
     * @param model
     * @return
     */
    fun convertToJsonObject(model: Any): JSONObject? {
        // A malformed String throws JSONException. Types other than String and JSONObject give
        // null.
        return when(model) {
            is String -> JSONObject(model)
            is JSONObject -> model
            else -> null
        }
    }
}
