/*
 * Parses a counters response into InboxCounters for the subclass and forwards both kinds of error
 * model to onError. An error with a null errorId is dropped without a callback.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONObject

/**
 * Callback for inbox counter response
 */
abstract class InboxCountersCallback(context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        // A null body is ignored, so no success or error callback runs.
        json?.let {
            try {
                val inbox = InboxCounters(it)
                onSuccess(inbox)
            } catch (ex: Exception) {
                // Parse errors and exceptions from the subclass handler both end here and are only
                // printed.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Implements when an error occurs
     *
     * @param errorModel Error
     */
    override fun onFail(errorModel: ErrorModel) {
        errorModel.errorCode.errorId?.let {
            onError(it.toInt(), errorModel.errorMessage.errorMessage, errorModel.descriptionMessage)
        }
    }

    fun showError(inboxErrorModel: InboxErrorModel) {
        inboxErrorModel.errorCode.errorId?.let {
            onError(it.toInt(), inboxErrorModel.errorMessage.errorMessage, inboxErrorModel.descriptionMessage)
        }
    }

    abstract fun onSuccess(inboxCounters: InboxCounters?)
}
