package com.oblazo.android.inapp.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.inapp.models.InAppTopic
import org.json.JSONObject

/**
 * Callback that returns the inApp topics of the application
 */
abstract class InAppTopicListCallback(val context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        onSuccess(InAppTopic.topicArrayFromJson(context, json))
    }

    /**
     * Called with the topics, each marked subscribed when its code is stored
     */
    abstract fun onSuccess(topics: ArrayList<InAppTopic>?)
}
