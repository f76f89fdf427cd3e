/*
 * Wraps a JSON response in an Inbox built with the stored context and hands it to the subclass.
 * Both error models are passed to onError, with errorId converted through toInt.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONObject

/**
 * Callback for inbox response
 */
abstract class InboxCallback(val context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        try {
            // A null body fails this cast: the exception is printed, and neither onSuccess nor
            // onError is called.
            val inbox = Inbox(context, json as JSONObject)
            onSuccess(inbox)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Implements when an error occurs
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

    abstract fun onSuccess(inbox: Inbox)
}
