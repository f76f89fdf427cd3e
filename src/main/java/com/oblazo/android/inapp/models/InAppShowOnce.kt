/*
 * Stores show-once bookkeeping for an in-app message and round-trips it through JSON, using the
 * key names in the companion object. The string constructor sets only the keys present in the
 * input and leaves the rest null. toJson writes only non-null fields, so absent values stay absent
 * across a save and reload.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

/**
 * InApp show once settings
 * @param inAppId
 * @param scheme
 * @param createdDate
 * @param expiredDate
 * @param timesShowed
 * @param timesClicked
 */
class InAppShowOnce(
        var inAppId: String?,
        var scheme: String?,
        var createdDate: String?,
        var expiredDate: String?,
        var timesShowed: Int?,
        var timesClicked: Int?){

    companion object {
        const val INAPP_ID: String = "inAppId"
        const val SCHEME: String = "scheme"
        const val CREATED_DATE: String = "createdDate"
        const val EXPIRED_DATE: String = "expiredDate"
        const val NUMBER_OF_SHOWED: String = "numberOfShowed"
        const val NUMBER_OF_CLICKED: String = "numberOfClicked"
    }

    /**
     * JSONObject Construction
     * @param jsonString
     */
    constructor(jsonString: String) : this(null, null, null, null, null, null) {
        // Malformed input makes JSONObject throw JSONException, which reaches the caller because
        // nothing here catches it.
        val json = JSONObject(jsonString)
        if (json.has(INAPP_ID)) {
            inAppId = json.getString(INAPP_ID)
        }
        if (json.has(SCHEME)) {
            scheme = json.getString(SCHEME)
        }
        if (json.has(CREATED_DATE)) {
            createdDate = json.getString(CREATED_DATE)
        }
        if (json.has(EXPIRED_DATE)) {
            expiredDate = json.getString(EXPIRED_DATE)
        }
        if (json.has(NUMBER_OF_SHOWED)) {
            // getInt also accepts a numeric string such as "3", but any non-numeric value throws
            // JSONException.
            timesShowed = json.getInt(NUMBER_OF_SHOWED)
        }
        if (json.has(NUMBER_OF_CLICKED)) {
            timesClicked = json.getInt(NUMBER_OF_CLICKED)
        }
    }

    /**
     * Get InApp Show Once JSON
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        inAppId?.let {
            json.put(INAPP_ID, it)
        }
        scheme?.let {
            json.put(SCHEME, it)
        }
        createdDate?.let {
            json.put(CREATED_DATE, it)
        }
        expiredDate?.let {
            json.put(EXPIRED_DATE, it)
        }
        timesShowed?.let {
            json.put(NUMBER_OF_SHOWED, it)
        }
        timesClicked?.let {
            json.put(NUMBER_OF_CLICKED, it)
        }
        return json
    }

    /**
     * Get inAppShowOnce String
     * @return [String]
     */
    override fun toString(): String {
        // Produces compact JSON text that the string constructor can parse back into the same set
        // of fields.
        return toJson().toString()
    }
}
