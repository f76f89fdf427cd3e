package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.models.InAppErrorCode
import org.json.JSONArray

object InAppTopicsUtils {
    /**
     * Saves the given topic list in the Shared Preferences
     * @param context - Context Needs Context
     * @param topicCodes - Array<String> The topic list
     * @param callback - InAppTopicCallback The method feedback listener
     */
    fun saveTopics(context: Context, topicCodes: Array<String>, callback: InAppTopicCallback? = null) {
        try {
            // Starts empty, so an absent stored list leads to the distinct-copy branch below.
            var topicsJO = JSONArray()
            if (InAppPreferenceUtils.getInAppTopicList(context) != null) {
                // Malformed stored JSON throws JSONException here. The catch then reports an error
                // and nothing is saved.
                topicsJO = JSONArray(InAppPreferenceUtils.getInAppTopicList(context))
                if (topicsJO.length() > 0) {
                    for (i in topicCodes) {
                        var exists = false
                        // This scans the growing array, so duplicates inside topicCodes are
                        // appended only once. Existing order is kept and new codes go at the end.
                        for (k in 0 until topicsJO.length()) {
                            if (i == topicsJO.get(k)) {
                                exists = true
                            }
                        }
                        if (!exists) {
                            topicsJO.put(i)
                        }
                    }
                }
            }
            // Reached when nothing was stored or the stored array was empty. distinct() keeps the
            // first occurrence of each code, for example [a, b, a] becomes [a, b].
            if (topicsJO.length() == 0) {
                for (i in topicCodes.distinct()) {
                    topicsJO.put(i)
                }
            }
            InAppPreferenceUtils.setInAppTopicList(context, topicsJO.toString())
            callback?.onSuccess(topicsJO.toString())
        } catch (e: Exception) {
            callback?.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, e.localizedMessage))
        }
    }
    /**
     * Deletes the given topic list in the Shared Preferences
     * @param context - Context Needs Context
     * @param topicCodes - Array<String> The topic list
     * @param callback - InAppTopicCallback The method feedback listener
     */
    fun deleteTopics(context: Context, topicCodes: Array<String>, callback: InAppTopicCallback? = null) {
        try {
            val newTopicsJO = JSONArray()
            var topicsJO = JSONArray()
            if (InAppPreferenceUtils.getInAppTopicList(context) != null) {
                // With no stored list, "[]" is written and reported as success.
                topicsJO = JSONArray(InAppPreferenceUtils.getInAppTopicList(context))
                if (topicsJO.length() > 0) {
                    val topics = Array(topicsJO.length()) {""}
                    for (k in 0 until topicsJO.length()) {
                        topics[k] = topicsJO.getString(k)
                    }
                    // Set difference drops duplicates and keeps stored order. For example,
                    // ["a","b","c"] minus ["b"] gives ["a","c"].
                    val diff = (topics.toSet() - topicCodes.toSet()).toTypedArray()
                    diff.forEach{jo ->
                        newTopicsJO.put(jo)
                    }
                }
            }
            InAppPreferenceUtils.setInAppTopicList(context, newTopicsJO.toString())
            callback?.onSuccess(newTopicsJO.toString())
        } catch (e: Exception) {
            callback?.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, e.localizedMessage))
        }
    }
    /**
     * Joins the given topic list into a comma separated string without quotes
     * @param jo  - JSONArray The topic list
     */
    fun topicsToString(jo: JSONArray?): String? {
        // Joined string elements keep their JSON quotes, so they are stripped. For example,
        // ["a","b"] gives a,b. Quotes inside a topic are removed too.
        return jo?.join(",")?.replace("\"", "")
    }
    /**
     * Checks if the device is subscribe to any topic by the given list
     * @param context - Context Needs Context
     * @param topicCodes - ArrayList<Int> The topic list
     */
    fun isSubscribeToTopics(context: Context, topicCodes: ArrayList<Int>): Boolean {
        if (InAppPreferenceUtils.getInAppTopicList(context) != null) {
            val topicsJO = JSONArray(InAppPreferenceUtils.getInAppTopicList(context))
            // Returns false when either list is empty or nothing is stored.
            if (topicsJO.length() > 0 && topicCodes.isNotEmpty()) {
                (0 until topicsJO.length()).forEach { item ->
                    if(topicsJO.get(item) is String) {
                        // Stored topics may be strings or ints. A string must be numeric, since
                        // toInt throws NumberFormatException otherwise and nothing here catches
                        // it.
                        val topic = topicsJO.getString(item)
                        if(topicCodes.contains(topic.toInt())) {
                            // Returns on the first match. A single shared topic is enough.
                            return true
                        }
                    } else if(topicCodes.contains(topicsJO.getInt(item))) {
                        return true
                    }
                }
                return false
            }
        }
        return false
    }
}
