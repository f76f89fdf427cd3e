/*
 * Keeps a set of topic codes as a JSON array string under the topic-list preference of
 * InAppPreferenceUtils. saveTopics and deleteTopics read that string, build a new array, write its
 * text back and pass the same text to the callback's onSuccess. Any exception, such as stored text
 * that is not a JSON array, goes to onError with INAPP_ERROR instead. isSubscribeToTopics only
 * reads the stored list and matches it against integer codes.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.models.InAppErrorCode
import java.util.ArrayList
import org.json.JSONArray

/**
 * In app topics utils
 *
 * In app topics utils
 */
object InAppTopicsUtils {

    /**
     * Save topics
     *
     * Save all inAppTopic in local
     *
     * @param context
     * @param topicCodes
     * @param callback
     */
    fun saveTopics(context: Context, topicCodes: Array<String>, callback: InAppTopicCallback?) {
        var topicsJsonArray = JSONArray()
        try {
            if (InAppPreferenceUtils.getInAppTopicList(context) != null) {
                val jsonTemp = JSONArray(InAppPreferenceUtils.getInAppTopicList(context))
                if (jsonTemp.length() > 0) {
                    // The result is the stored array itself, so codes added below also enlarge
                    // jsonTemp. A repeat inside topicCodes is then skipped too: stored ["a"] plus
                    // ["a","b","b"] gives ["a","b"].
                    topicsJsonArray = jsonTemp
                    topicCodes.forEach { newId ->
                        var exists = false
                        for (topicId in 0 until jsonTemp.length()) {
                            // The stored entry is compared with equals, so a stored number 5 does
                            // not match "5" and the code gets appended.
                            if(newId == jsonTemp.get(topicId)) {
                                exists = true
                            }
                        }
                        if(!exists) {
                            topicsJsonArray.put(newId)
                        }
                    }
                } else {
                    // With nothing stored, codes are copied as given and repeats are kept:
                    // ["b","b"] stays ["b","b"].
                    topicCodes.forEach { topic ->
                        topicsJsonArray.put(topic)
                    }
                }
            } else {
                topicCodes.forEach { topic ->
                    topicsJsonArray.put(topic)
                }
            }
            InAppPreferenceUtils.setInAppTopicList(context, topicsJsonArray.toString())
            callback?.onSuccess(topicsJsonArray.toString())
        } catch (exception: Exception) {
            callback?.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, exception.localizedMessage))
        }
    }

    /**
     * Delete topics
     *
     * Delete any indicate topic in local
     *
     * @param context
     * @param topicCodes
     * @param callback
     */
    fun deleteTopics(context: Context, topicCodes: Array<String>, callback: InAppTopicCallback?) {
        // If nothing is stored or the list is empty, "[]" is written.
        var topicsJsonArray = JSONArray()
        try {
            if (InAppPreferenceUtils.getInAppTopicList(context) != null) {
                val jsonTemp = JSONArray(InAppPreferenceUtils.getInAppTopicList(context))
                if(jsonTemp.length() > 0) {
                    val thisArray = Array(jsonTemp.length()) {jsonTemp.getString(it)}

                    // toSet removes repeats and keeps first-seen order: stored ["a","b","a"] minus
                    // ["b"] gives ["a"].
                    val difference =  thisArray.toSet().minus(topicCodes.toSet())
                    difference.forEach { topic ->
                        topicsJsonArray.put(topic)
                    }
                }
            }
            InAppPreferenceUtils.setInAppTopicList(context, topicsJsonArray.toString())
            callback?.onSuccess(topicsJsonArray.toString())
        } catch (exception: Exception) {
            callback?.onError(InAppErrorUtils.showError(InAppErrorCode.INAPP_ERROR, exception.localizedMessage))
        }
    }

    fun topicsToString(array: JSONArray?): String? {
        // Joins the entries with commas and strips quote marks: ["1","2"] becomes 1,2.
        return array?.join(",")?.replace("\"", "")
    }

    fun isSubscribeToTopics(context: Context, topicCodes: ArrayList<Int>) : Boolean {
        InAppPreferenceUtils.getInAppTopicList(context)?.let { topicsString ->
            val inAppTopics = JSONArray(topicsString)
            if(inAppTopics.length() > 0 && topicCodes.isNotEmpty()) {
                for (inAppTopicId in 0 until inAppTopics.length()) {
                    // Entries may be strings or numbers. A string that is not an integer makes
                    // toInt throw, and it is not caught here.
                    when(inAppTopics.get(inAppTopicId) is String) {
                        true -> {
                            if(topicCodes.contains(inAppTopics.getString(inAppTopicId).toInt())) {
                                return true
                            }
                        }
                        else -> {
                            if(topicCodes.contains(inAppTopics.getInt(inAppTopicId))) {
                                return true
                            }
                        }
                    }
                }
            }
        }
        // Reached when nothing is stored, either list is empty or no code matches.
        return false
    }
}
