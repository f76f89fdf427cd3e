/*
 * Holds the targeting filters of an in-app item and converts them to and from JSON. The secondary
 * constructor reads each key only when it is present, so a missing key keeps the primary
 * constructor's default: null for lists, false for flags. Topics and external apps are built by
 * their own model classes from nested objects. toJSON writes the fields back under the same keys,
 * with the differences noted there, and toString returns that JSON as text.
 */
package com.oblazo.android.inapp.models

import android.content.Context

import com.oblazo.android.commons.models.CoreExternalApp
import com.oblazo.android.commons.utils.Log

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InAppFilters(
    var platforms: ArrayList<String>? = null,
    var areas: ArrayList<Int>? = null,
    var audience: JSONObject? = null,
    var topics: InAppFiltersTopics? = null,
    var externalApps: ArrayList<CoreExternalApp>? = null,
    var deviceCodes: ArrayList<String>? = null,
    var deviceCodesActive: Boolean = false,
    var deviceTypes: ArrayList<String>? = null,
    var browserTypes: ArrayList<String>? = null,
    var activePushDevices: Boolean = false
    ){

    companion object {
        const val FILTERS = "filters"
    }

    private val TAG = "[IND]InAppFilters"
    private val JSON_PLATFORMS = "platforms"
    private val JSON_AREAS = "areas"
    private val JSON_AUDIENCE = "audience"
    private val JSON_TOPICS = "topics"
    private val JSON_EXTERNAL_APPS = "externalApps"
    private val JSON_DEVICE_CODES = "deviceCodes"
    private val JSON_DEVICE_CODES_ACTIVE = "deviceCodesActive"
    private val JSON_DEVICE_TYPES = "deviceTypes"
    private val JSON_BROWSER_TYPES = "browserTypes"
    private val JSON_ACTIVE_PUSH_DEVICES = "activePushDevices"

    /**
     * Delegates to the no-argument primary constructor first, so every field starts at its default
     * before parsing.
     */
    constructor(
        context: Context?,
        jsonObject: JSONObject?
    ) : this(){
        // One try covers all keys. If a value has the wrong type, parsing stops at that key:
        // fields read before it keep their values, later ones stay at their defaults, and the
        // error is logged instead of thrown.
        try {
            jsonObject?.let {
                if(it.has(JSON_PLATFORMS)) {
                    val jListPlatforms = it.getJSONArray(JSON_PLATFORMS)
                    this.platforms = jsonArrayToArrayListString(jListPlatforms)
                }
                if(it.has(JSON_AREAS)) {
                    val jListAreas = it.getJSONArray(JSON_AREAS)
                    this.areas = jsonArrayToArrayListInt(jListAreas)
                }
                if(it.has(JSON_AUDIENCE)) {
                    this.audience = it.getJSONObject(JSON_AUDIENCE)
                }
                if(it.has(JSON_TOPICS)) {
                    // The same context, possibly null, is handed on to the topics parser.
                    this.topics = InAppFiltersTopics(context, it.getJSONObject(JSON_TOPICS))
                }
                if(it.has(JSON_EXTERNAL_APPS)) {
                    val jExternalApps = it.getJSONArray(JSON_EXTERNAL_APPS)
                    // An empty array still yields an empty list rather than null, and toJSON
                    // writes that back as an empty array.
                    this.externalApps = ArrayList()
                    for (i in 0 until jExternalApps.length()){
                        this.externalApps?.let { list ->
                            list.add(CoreExternalApp(jExternalApps.getJSONObject(i)))
                        }
                    }
                }
                if(it.has(JSON_DEVICE_CODES)) {
                    val jListDeviceCodes = it.getJSONArray(JSON_DEVICE_CODES)
                    this.deviceCodes = jsonArrayToArrayListString(jListDeviceCodes)
                }
                if(it.has(JSON_DEVICE_CODES_ACTIVE)) {
                    this.deviceCodesActive = it.getBoolean(JSON_DEVICE_CODES_ACTIVE)
                }
                if(it.has(JSON_DEVICE_TYPES)) {
                    val jListDeviceTypes = it.getJSONArray(JSON_DEVICE_TYPES)
                    this.deviceTypes = jsonArrayToArrayListString(jListDeviceTypes)
                }
                if(it.has(JSON_BROWSER_TYPES)) {
                    val jListBrowserTypes = it.getJSONArray(JSON_BROWSER_TYPES)
                    this.browserTypes = jsonArrayToArrayListString(jListBrowserTypes)
                }
                if(it.has(JSON_ACTIVE_PUSH_DEVICES)) {
                    this.activePushDevices = it.getBoolean(JSON_ACTIVE_PUSH_DEVICES)
                }
            }
        } catch (e: Exception) {
            Log(TAG, context).e(e.localizedMessage)
        }
    }

    /**
     * Copies the elements in index order; an empty array gives an empty list.
     */
    private fun jsonArrayToArrayListString(array: JSONArray): ArrayList<String> {
        val finalList: ArrayList<String> = ArrayList()
        for (i in 0 until array.length()) {
            finalList.add(array.getString(i))
        }
        return finalList
    }

    /**
     * Same copy for integers; an entry that cannot be read as an int throws, and the constructor's
     * catch turns that into a log line.
     */
    private fun jsonArrayToArrayListInt(array: JSONArray): ArrayList<Int> {
        val finalList: ArrayList<Int> = ArrayList()
        for (i in 0 until array.length()) {
            finalList.add(array.getInt(i))
        }
        return finalList
    }


    /**
     * Lists and nested objects are written as nested JSON, as the JSON constructor reads them.
     * Areas [1, 2] becomes the array [1,2], and audience stays an object.
     */
    fun toJSON() : JSONObject{
        // Starts empty and is returned even if a put throws, so a failure yields only the keys
        // written before it.
        val json = JSONObject()
        try {
            this.platforms?.let{
                json.put(JSON_PLATFORMS, JSONArray(it))
            }
            this.areas?.let{
                // Unlike the other lists, an empty areas list is left out, so an empty areas array
                // parsed from JSON is not written back.
                if(it.size > 0) json.put(JSON_AREAS, JSONArray(it))
            }
            this.audience?.let{
                json.put(JSON_AUDIENCE, it)
            }
            // Topics are nested only when their own JSON has at least one key.
            this.topics?.toJSON()?.let { itTopics ->
                if(itTopics.length() > 0) json.put(JSON_TOPICS, itTopics)
            }
            this.externalApps?.let{ itExternalApps ->
                json.put(JSON_EXTERNAL_APPS, JSONArray(itExternalApps.map { it.toJSON() }))
            }
            this.deviceCodes?.let { itList ->
                json.put(JSON_DEVICE_CODES, JSONArray(itList))
            }
            // Both flags are always written, even when false, because they have no null state.
            json.put(JSON_DEVICE_CODES_ACTIVE, this.deviceCodesActive)
            this.deviceTypes?.let { itList ->
                json.put(JSON_DEVICE_TYPES, JSONArray(itList))
            }
            this.browserTypes?.let { itList ->
                json.put(JSON_BROWSER_TYPES, JSONArray(itList))
            }
            json.put(JSON_ACTIVE_PUSH_DEVICES, this.activePushDevices)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    override fun toString(): String {
        return this.toJSON().toString()
    }
}
