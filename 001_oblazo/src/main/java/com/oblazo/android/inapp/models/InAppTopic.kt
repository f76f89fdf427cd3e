/*
 * Converts in-app topics between JSON and model objects. A server response goes through
 * topicArrayFromJson, which passes each element to topicFromJson. That method copies the fields
 * that are present and takes the subscribed flag from the topic codes stored in preferences.
 * jsonFromTopic and jsonArrayFromTopicArray go the other way and also write subscribed and
 * channel, which topicFromJson does not read back, so a round trip recomputes subscribed from
 * preferences.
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
    /**
     * Serializes the topics in array order through jsonFromTopic, and an empty array gives an
     * empty JSONArray.
     */
    fun jsonArrayFromTopicArray(topics: Array<InAppTopic>): JSONArray {
        val jsonTopicsArray = JSONArray()

        for (inAppTopic in topics) {
            jsonTopicsArray.put(jsonFromTopic(inAppTopic))
        }

        return jsonTopicsArray
    }

    companion object{
        fun topicArrayFromJson(context: Context, responseJson: JSONObject?): ArrayList<InAppTopic>? {
            //Obtenemos el JSONArray
            val jsonTopicArray: JSONArray
            //If the json is null or has no topic array, return null too.
            if (responseJson == null) {
                return null
            } else {
                val topicKey: String
                // When both keys exist, "topics" is used, and a value under the chosen key that is
                // not a JSON array makes the method return null.
                when {
                    responseJson.has("topics") -> topicKey = "topics"
                    responseJson.has("data") -> topicKey = "data"
                    else -> return null
                }
                try {
                    jsonTopicArray = responseJson.getJSONArray(topicKey)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }

            }

            val resultArray = ArrayList<InAppTopic>()

            // A non-object element throws and ends the loop, so only the topics before it are
            // returned; for example, [{...}, 5, {...}] gives a list of one topic.
            try {
                for (i in 0 until jsonTopicArray.length()) {
                    val jsonTopic = jsonTopicArray.getJSONObject(i)
                    // Preferences are read and parsed again for each element.
                    val topic = topicFromJson(context, jsonTopic)

                    resultArray.add(topic)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return resultArray
        }

        fun topicFromJson(context: Context,topicJson: JSONObject?): InAppTopic {

            // A topic is always returned: a null input gives a bare one with no channel set, and
            // absent keys keep their defaults.
            val topic = InAppTopic()

            // A mistyped value or a malformed stored list throws here and skips the remaining
            // steps, so the topic comes back partly filled and without its channel.
            try {
                if(topicJson!=null) {
                    if (topicJson.has("code")) {
                        topic.code = topicJson.getString("code")
                    }

                    if (topicJson.has("name")) {
                        topic.name = topicJson.getString("name")
                    }

                    if (topicJson.has("visible")) {
                        topic.visible = topicJson.getBoolean("visible")
                    }
                    if (topicJson.has("parentCode")) {
                        topic.parentCode = topicJson.getString("parentCode")
                    }

                    topic.subscribed = false

                    // The stored value is a JSON array of subscribed codes; with ["news","sports"]
                    // stored, a topic whose code is "sports" is marked subscribed.
                    val jsonArrayTopicList = InAppPreferenceUtils.getInAppTopicList(context)
                    if (jsonArrayTopicList != null) {
                        val arrayTopics = JSONArray(jsonArrayTopicList)
                        for (j in 0 until arrayTopics.length()) {
                            val topicName = arrayTopics.get(j)
                            if (topicName == topic.code) {
                                topic.subscribed = true
                            }
                        }

                    }

                    topic.setChannel(Channel.INAPP)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return topic
        }
        fun jsonFromTopic(topic: InAppTopic): JSONObject {
            val json = JSONObject()

            try {
                // Putting a null value removes the key, so null fields are left out of the output
                // instead of being written as null.
                json.put("code", topic.code)
                json.put("name", topic.name)
                json.put("visible", topic.visible)
                json.put("subscribed", topic.subscribed)
                json.put("parentCode", topic.parentCode)
                json.put("channel", topic.getChannel())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return json
        }
    }
}
