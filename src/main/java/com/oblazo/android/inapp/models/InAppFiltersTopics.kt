/*
 * Holds two lists of in-app topics, one parsed from a "subscribed" array and one from an
 * "unsubscribed" array, and writes them back out under the same keys. Each element is parsed
 * through InAppTopic.topicFromJson. A topic's own subscribed flag therefore comes from stored
 * preferences, not from the list it sits in.
 */
package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.utils.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InAppFiltersTopics {

    private val TAG = "[IND]InAppFiltersTopics"

    var topicsSubscribed: ArrayList<InAppTopic>? = null
    var topicsUnsubscribed: ArrayList<InAppTopic>? = null
    private val JSON_TOPICS_SUBSCRIBED = "subscribed"
    private val JSON_TOPICS_UNSUBSCRIBED = "unsubscribed"

    constructor()

    /**
     * A failure while reading one array is logged and leaves that list, and any list not yet read,
     * null. A list parsed before the failure is kept.
     */
    constructor(context: Context?, jsonTopics: JSONObject?) {
        if (jsonTopics != null) {
            try {
                if (jsonTopics.has(JSON_TOPICS_SUBSCRIBED)) {
                    val topics = jsonTopics.getJSONArray(JSON_TOPICS_SUBSCRIBED)
                    topicsSubscribed = getJSONArrayTopics(context, topics)
                }
                if (jsonTopics.has(JSON_TOPICS_UNSUBSCRIBED)) {
                    val topics = jsonTopics.getJSONArray(JSON_TOPICS_UNSUBSCRIBED)
                    topicsUnsubscribed = getJSONArrayTopics(context, topics)
                }
            } catch (e: Exception) {
                Log(TAG, context).e(e.localizedMessage)
            }
        }
    }

    private fun getJSONArrayTopics(
        context: Context?,
        jsonTopics: JSONArray
    ): ArrayList<InAppTopic> {
        val topicArray = ArrayList<InAppTopic>()
        for (i in 0 until jsonTopics.length()) {
            // With a null context no topic is built, so the result is an empty list rather than
            // null.
            context?.let { InAppTopic.topicFromJson(it, jsonTopics.getJSONObject(i)) }
                ?.let { topicArray.add(it) }
        }
        return topicArray
    }


    fun toJSON(): JSONObject {
        val jsonObject = JSONObject()
        try {
            this.topicsSubscribed?.let {
                // The lists are written as JSONArrays of topics, as the JSON constructor reads them.
                jsonObject.put(JSON_TOPICS_SUBSCRIBED, InAppTopic().jsonArrayFromTopicArray(it.toTypedArray()))
            }
            // A null list is left out of the output, so a missing key reads back as null.
            this.topicsUnsubscribed?.let {
                jsonObject.put(JSON_TOPICS_UNSUBSCRIBED, InAppTopic().jsonArrayFromTopicArray(it.toTypedArray()))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    override fun toString(): String {
        return this.toJSON().toString()
    }
}
