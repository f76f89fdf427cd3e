/*
 * Holds in-app topics in two lists, subscribed and unsubscribed, read from and written back to a
 * JSON object under the keys "subscribed" and "unsubscribed". The JSON constructor fills each list
 * through getJSONArrayTopics, which passes every array element to InAppTopic.topicFromJson. toJSON
 * turns the lists back into arrays with InAppTopic.jsonArrayFromTopicArray, and toString returns
 * that JSON text.
 */
package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.utils.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InAppFiltersTopics() {
    private val TAG: String = "[IND]InAppFiltersTopics"
    /**
     * Both lists stay null when their key is absent, and toJSON then leaves that key out; a key
     * holding an empty array gives an empty list instead.
     */
    var topicsSubscribed: ArrayList<InAppTopic>? = null
    var topicsUnsubscribed: ArrayList<InAppTopic>? = null

    private val JSON_TOPICS_SUBSCRIBED: String = "subscribed"
    private val JSON_TOPICS_UNSUBSCRIBED: String = "unsubscribed"

    constructor(context: Context?, jsonObject: JSONObject?) : this() {
        try {
            if (jsonObject != null) {
                if (jsonObject?.has(JSON_TOPICS_SUBSCRIBED)) {
                    val jsonArray = jsonObject?.getJSONArray(JSON_TOPICS_SUBSCRIBED)
                    topicsSubscribed = getJSONArrayTopics(context, jsonArray)
                }
                if (jsonObject?.has(JSON_TOPICS_UNSUBSCRIBED)) {
                    val jsonArray = jsonObject?.getJSONArray(JSON_TOPICS_UNSUBSCRIBED)
                    topicsUnsubscribed = getJSONArrayTopics(context, jsonArray)
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a key holding something other than an array, ends parsing here:
            // a later key is not read, but a list set before the failure is kept.
            Log(TAG, context).e(e.localizedMessage)
        }

    }

    private fun getJSONArrayTopics(context: Context?, jsonTopics: JSONArray): ArrayList<InAppTopic> {

        val topics = ArrayList<InAppTopic>()

        for (i in 0 until jsonTopics?.length()) {
            // With a null context the let body never runs and topic is null for every element, so
            // the list comes back empty whatever the array's length.
            var topic = context?.let { InAppTopic.topicFromJson(it, jsonTopics.getJSONObject(i)) }
            topic?.let { topics.add(it) }
        }

        return topics
    }

    fun toJSON(): JSONObject {
        val json = JSONObject()
        try {
            // Each list is stored as a nested JSON array of topics, which the JSON constructor
            // reads back.
            topicsSubscribed?.let { json.put(JSON_TOPICS_SUBSCRIBED, InAppTopic().jsonArrayFromTopicArray(it.toTypedArray())) }
            topicsUnsubscribed?.let {
                json.put(
                    JSON_TOPICS_UNSUBSCRIBED,
                    InAppTopic().jsonArrayFromTopicArray(it.toTypedArray())
                )
            }
        } catch (exc: JSONException) {
            exc.printStackTrace()
        }
        return json
    }

    override fun toString(): String {
        return toJSON().toString()
    }

}
