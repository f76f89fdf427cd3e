package com.oblazo.android.inapp.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * InApp Audiences class
 */
class InAppAudience {
    //Constants
    private val TAG = "[IND]InAppAudience"

    companion object {
        const val JSON_AUDIENCES = "audiences"
        const val JSON_LAST_UPDATE = "lastUpdate"
    }

    //Properties

    /**
     * audiences variable
     */
    var audiences: ArrayList<String>? = null

    /**
     * lastUpdate variable
     */
    var lastUpdate: String? = null

    /**
     * Contructor con json
     *
     * @param json json object to set inapp audience
     */
    constructor(json: JSONObject?) {
        // A null json leaves both fields null.
        json?.let {
            if (it.has(JSON_AUDIENCES)) {
                // Set to an empty list whenever the key exists, so a non-array value gives an
                // empty list rather than null. Only a missing key leaves it null.
                audiences = ArrayList()
                if (it[JSON_AUDIENCES] is JSONArray) {
                    val audiencesJSON = it.getJSONArray(JSON_AUDIENCES)
                    val audiencesJSONSize = audiencesJSON.length()
                    for (i in 0 until audiencesJSONSize) {
                        // Every element is stored through toString, so numbers are kept in their
                        // text form.
                        audiences?.add(audiencesJSON[i].toString())
                    }
                }
            }
            if (it.has(JSON_LAST_UPDATE)) {
                lastUpdate = it.getString(JSON_LAST_UPDATE)
            }
        }
    }

    /**
     * Contructor con json string
     *
     * @param json string json
     */
    constructor(json: String) : this(JSONObject(json))

    /**
     * Returns the object in string
     */
    override fun toString(): String {
        return toJson().toString()
    }


    /**
     * Transforma el objeto en json
     *
     * @return json object
     */
    fun toJson(): JSONObject {
        val audiencesJson = JSONObject()
        // Null fields are left out, while an empty list is written as an empty array, so missing
        // and empty stay distinct.
        audiences?.let {
            val audiencesArray = JSONArray()
            for (audience in it) {
                audiencesArray.put(audience)
            }
            audiencesJson.put(JSON_AUDIENCES, audiencesArray)
        }
        lastUpdate?.let {
            audiencesJson.put(JSON_LAST_UPDATE, it)
        }
        return audiencesJson
    }
}
