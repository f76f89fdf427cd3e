/*
 * Converts in-app topics between JSON and objects. topicArrayFromJson finds the topic array in an
 * object and builds each entry with topicFromJson. topicFromJson also marks a topic subscribed
 * when its code appears in the code list kept in in-app preferences. jsonFromTopic and
 * jsonArrayFromTopicArray write topics back out.
 */
package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.CoreTopic
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InAppTopic : CoreTopic() {

    companion object {

        /**
         * Returns null when the object is null, has neither key, or the key does not hold an
         * array; "topics" is tried before "data". If one element is not an object, the loop stops
         * and the topics built so far are returned.
         */
        fun topicArrayFromJson(context: Context, jsonObject: JSONObject?): ArrayList<InAppTopic>? {
            var topicArray: ArrayList<InAppTopic>? = null
            if (jsonObject != null) {
                var key: String? = null
                if (jsonObject.has("topics")) {
                    key = "topics"
                } else if (jsonObject.has("data")) {
                    key = "data"
                }

                if (key != null) {
                    var jsonTopics: JSONArray? = null
                    try {
                        jsonTopics = jsonObject.getJSONArray(key)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    if (jsonTopics != null) {
                        topicArray = ArrayList()

                        try {
                            for (i in 0 until jsonTopics.length()) {
                                topicArray.add(topicFromJson(context, jsonTopics.getJSONObject(i)))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            return topicArray
        }

        /**
         * Never returns null: a null or partly readable object yields a topic holding only the
         * fields read so far. Example: with stored codes ["news","sports"] and code "sports",
         * subscribed becomes true. The match uses equals, so a stored number never matches a
         * string code.
         */
        fun topicFromJson(context: Context, jsonObject: JSONObject?): InAppTopic {
            val inAppTopic = InAppTopic()


            if (jsonObject != null) {
                try {
                    if (jsonObject.has("code")) {
                        inAppTopic.code = jsonObject.getString("code")
                    }
                    if (jsonObject.has("name")) {
                        inAppTopic.name = jsonObject.getString("name")
                    }
                    if (jsonObject.has("visible")) {
                        inAppTopic.visible = jsonObject.getBoolean("visible")
                    }
                    if (jsonObject.has("parentCode")) {
                        inAppTopic.parentCode = jsonObject.getString("parentCode")
                    }
                    inAppTopic.subscribed = false
                    // If the stored text is not a JSON array, the JSONArray constructor throws and
                    // the catch skips the channel assignment below.
                    val tops = InAppPreferenceUtils.getInAppTopicList(context)
                    if (tops != null) {
                        val jsonArray = JSONArray(tops)
                        for (i in 0 until jsonArray.length()) {
                            if (jsonArray.get(i) == inAppTopic.code) {
                                inAppTopic.subscribed = true
                            }
                        }
                    }
                    inAppTopic.channel = Channel.INAPP


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            return inAppTopic
        }

        /**
         * Parse a topic to JSONObject.
         *
         * @param topic InAppTopic to parse.
         *
         * @return JSONObject
         */
        fun jsonFromTopic(topic: InAppTopic): JSONObject {
            // Also writes "subscribed" and "channel", though topicFromJson does not read them
            // back: it recomputes subscribed and sets the channel to INAPP. org.json drops a key
            // whose value is null.
            val json = JSONObject()

            try {
                json.put("code", topic.code)
                json.put("name", topic.name)
                json.put("visible", topic.visible)
                json.put("subscribed", topic.subscribed)
                json.put("parentCode", topic.parentCode)
                json.put("channel", topic.channel)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return json
        }
    }

    /**
     * Uses no instance state, so callers create an empty InAppTopic just to call it. Topics keep
     * their order, and an empty array gives an empty JSONArray.
     */
    fun jsonArrayFromTopicArray(topics: Array<InAppTopic>): JSONArray {
        val jsonArray = JSONArray()

        for (topic in topics) {
            jsonArray.put(jsonFromTopic(topic))
        }

        return jsonArray
    }
}
