/*
 * Describes a form by its id and its list of inputs, read from a JSON object with keys "formId"
 * and "inputs". Each input element may be a nested JSON object or a string holding JSON text; both
 * become InAppFormInput, and elements of any other type are dropped.
 */
package com.oblazo.android.inapp.models

import com.oblazo.android.commons.utils.Log
import org.json.JSONException
import org.json.JSONObject

class InAppForm(
    var formId: String? = null,
    var inAppInputs: ArrayList<InAppFormInput>? = null
) {

    private val TAG: String = "[IND]InAppForm"
    private var log: Log? = null

    constructor(jsonObject: JSONObject?) : this() {
        try {
            if (jsonObject != null) {
                if (jsonObject.has(FORMD_ID)) {
                    formId = jsonObject.getString(FORMD_ID)
                }
                if (jsonObject.has(INAPP_INPUTS)) {
                    val arInputs = jsonObject.getJSONArray(INAPP_INPUTS)
                    val inputs: ArrayList<InAppFormInput> = ArrayList()
                    for (i in 0 until arInputs.length()) {
                        try {
                            // Malformed JSON text in a string element throws JSONException, which
                            // only the outer handler catches, so the loop stops and inAppInputs
                            // stays null.
                            if (arInputs.get(i) is String) {
                                inputs.add(InAppFormInput(JSONObject(arInputs.get(i).toString())))
                            } else if (arInputs.get(i) is JSONObject) {
                                inputs.add(InAppFormInput(arInputs.get(i) as JSONObject))
                            }
                        } catch (e: NoSuchElementException) {
                            e.printStackTrace()
                        }
                    }
                    inAppInputs = inputs
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        private val FORMD_ID = "formId"
        private val INAPP_INPUTS = "inputs"
    }
}
