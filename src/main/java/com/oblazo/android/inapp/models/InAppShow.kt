/*
 * Keeps display counters and a dismissal flag in JSON form: toJson and toString write all three
 * fields, and the String constructor reads that form back.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

class InAppShow (
        var timesShowed: Int = 0,
        var timesClicked: Int = 0,
        var wasDismissed: Boolean = false) {

    /**
     * An empty string keeps the defaults, and so does any missing key, while text that is not a
     * JSON object throws. For example, {"timesShowed":2} gives 2 shows, 0 clicks and not
     * dismissed.
     */
    constructor(jsonString: String) : this() {
        if ("" != jsonString) {
            val inAppShowJson = JSONObject(jsonString)
            if (inAppShowJson.has(TIMES_SHOWED)) {
                timesShowed = inAppShowJson.getInt(TIMES_SHOWED)
            }

            if (inAppShowJson.has(TIMES_CLICKED)) {
                timesClicked = inAppShowJson.getInt(TIMES_CLICKED)
            }

            if (inAppShowJson.has(WAS_DISMISSED)) {
                wasDismissed = inAppShowJson.getBoolean(WAS_DISMISSED)
            }
        }
    }


    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put(TIMES_SHOWED, timesShowed)
        json.put(TIMES_CLICKED, timesClicked)
        json.put(WAS_DISMISSED, wasDismissed)

        return json
    }



    override fun toString(): String {
        return toJson().toString()
    }

    companion object {
        const val TIMES_SHOWED = "timesShowed"
        const val TIMES_CLICKED = "timesClicked"
        const val WAS_DISMISSED = "wasDismissed"
        const val INAPP_SHOW = "inAppShow"
    }
}
