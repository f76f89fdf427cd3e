/*
 * Holds the stored state of one in-app message (dates, show and click counts, last version) and
 * converts it to and from JSON. The string constructor reads a JSON text, and toJson/toString
 * write the same keys back out, so the output of toString can be passed back to the string
 * constructor to rebuild the object. Both directions use the key names in the companion object.
 */
package com.oblazo.android.inapp.models

import org.json.JSONObject

class InAppShowOnce(
    inAppId: String?,
    scheme: String?,
    createdDate: String?,
    expiredDate: String?,
    timesShowed: Int?,
    timesClicked: Int?,
    lastVersionId: Int?
) {
    var inAppId: String? = inAppId
    var scheme: String? = scheme
    var createdDate: String? = createdDate
    var expiredDate: String? = expiredDate
    var timesShowed: Int? = timesShowed
    var timesClicked: Int? = timesClicked
    var lastVersionId: Int? = lastVersionId

    /**
     * Starts with every field null and sets only the keys the JSON contains, so a missing key
     * leaves its field null. Malformed text makes JSONObject throw JSONException, and that
     * exception escapes this constructor.
     */
    constructor(jsonString: String): this(null, null, null, null, null, null, null) {
        val jsonObject = JSONObject(jsonString)
        if(jsonObject.has(INAPP_ID)) this.inAppId = jsonObject.getString(INAPP_ID)
        if(jsonObject.has(SCHEME)) this.scheme = jsonObject.getString(SCHEME)
        if(jsonObject.has(CREATED_DATE)) this.createdDate = jsonObject.getString(CREATED_DATE)
        if(jsonObject.has(EXPIRED_DATE)) this.expiredDate = jsonObject.getString(EXPIRED_DATE)
        if(jsonObject.has(NUMBER_OF_SHOWED)) this.timesShowed = jsonObject.getInt(
            NUMBER_OF_SHOWED)
        if(jsonObject.has(NUMBER_OF_CLICKED)) this.timesClicked = jsonObject.getInt(
            NUMBER_OF_CLICKED)
        if(jsonObject.has(LAST_VERSION_ID)) this.lastVersionId = jsonObject.getInt(
            LAST_VERSION_ID)
    }

    override fun toString(): String {
        return toJson().toString()
    }

    /**
     * Null fields are left out rather than written as JSON null, so reading the result back leaves
     * those fields null. If every field is null, the result is {}.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        this.inAppId?.let { jsonObject.put(INAPP_ID, it) }
        this.scheme?.let { jsonObject.put(SCHEME, it) }
        this.createdDate?.let { jsonObject.put(CREATED_DATE, it) }
        this.expiredDate?.let { jsonObject.put(EXPIRED_DATE, it) }
        this.timesShowed?.let { jsonObject.put(NUMBER_OF_SHOWED, it) }
        this.timesClicked?.let { jsonObject.put(NUMBER_OF_CLICKED, it) }
        this.lastVersionId?.let { jsonObject.put(LAST_VERSION_ID, it) }
        return jsonObject
    }

    /**
     * The reader and the writer share these keys, so renaming one makes JSON saved under the old
     * name unreadable.
     */
    companion object {
        const val INAPP_ID = "inAppId"
        const val SCHEME = "scheme"
        const val CREATED_DATE = "createdDate"
        const val EXPIRED_DATE = "expiredDate"
        const val NUMBER_OF_SHOWED = "numberOfShowed"
        const val NUMBER_OF_CLICKED = "numberOfClicked"
        const val LAST_VERSION_ID = "lastVersionId"
    }
}
