/*
 * Reads the application configuration from the object nested under "configuration" in the response
 * data. Each of the three properties is set only when its key is present and otherwise stays null,
 * as all three do when json is null or has no configuration object.
 */
package com.oblazo.android.push.models

import org.json.JSONObject

/**
 * Application configuration returned by the device API; [json] is the whole response data.
 */
class Application(val json: JSONObject?) {

    companion object {
        const val JSON_CONFIGURATION = "configuration"
        const val JSON_PLATFORM_TOKEN = "platformToken"
        const val JSON_STORAGE_URL = "storageUrl"
        const val JSON_HARMONY_ENABLED = "harmonyEnabled"
    }

    var platformToken: String? = null
    var storageUrl: String? = null
    var harmonyEnabled: Boolean? = null

    init {
        // optJSONObject returns null when the key is missing or its value is not an object, so the
        // let block is then skipped.
        json?.optJSONObject(JSON_CONFIGURATION)?.let {
            if (it.has(JSON_PLATFORM_TOKEN)) {
                platformToken = it.getString(JSON_PLATFORM_TOKEN)
            }
            if (it.has(JSON_STORAGE_URL)) {
                storageUrl = it.getString(JSON_STORAGE_URL)
            }
            if (it.has(JSON_HARMONY_ENABLED)) {
                // getBoolean throws JSONException when the value can't be read as a boolean, and
                // that exception leaves the constructor.
                harmonyEnabled = it.getBoolean(JSON_HARMONY_ENABLED)
            }
        }
    }
}
