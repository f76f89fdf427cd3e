/*
 * Wraps a successful response in an InboxNotification for the subclass's onSuccess, and forwards
 * error models to onError when their errorId is present.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxErrorModel
import com.oblazo.android.inbox.models.InboxNotification
import org.json.JSONObject

/**
 * Inbox
 * InboxNotificationsCallback.kt
 *
 * Get inbox notifications callback.
 *
 *
 */
abstract class InboxNotificationsCallback(val context: Context) : BaseCallback() {

    /**
     * On success with Inbox notification
     *
     * @param inboxNotification Inbox notification
     */
    abstract fun onSuccess(inboxNotification: InboxNotification?)

    /**
     * Success callback
     *
     * @param json success json response
     */
    override fun onSuccess(json: JSONObject?) {
        try {
            // Although the abstract onSuccess accepts null, this path only passes a constructed
            // notification. A null json instead throws at !! and is swallowed by the catch,
            // leaving the caller with no callback.
            onSuccess(InboxNotification(context, json!!, null))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fail callback
     *
     * @param errorModel Error model
     */
    override fun onFail(errorModel: ErrorModel) {
        errorModel.errorCode.errorId?.let {
            onError(
                it,
                errorModel.errorMessage.errorMessage,
                errorModel.descriptionMessage
            )
        }
    }

    /**
     * This is the same mapping as onFail but for InboxErrorModel, so both error sources produce
     * identical onError arguments, and a null errorId drops the error silently.
     */
    fun showError(inboxErrorModel: InboxErrorModel) {
        inboxErrorModel.errorCode.errorId?.let {
            onError(
                it,
                inboxErrorModel.errorMessage.errorMessage,
                inboxErrorModel.descriptionMessage
            )
        }
    }
}
