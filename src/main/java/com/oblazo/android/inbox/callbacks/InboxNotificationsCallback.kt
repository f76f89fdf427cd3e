package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxErrorModel
import com.oblazo.android.inbox.models.InboxNotification
import org.json.JSONObject

/**
 * Callback for inbox response
 */
abstract class InboxNotificationsCallback(val context: Context) : BaseCallback() {

    /**
     * A null lastAccess is passed, so the notification's read flag stays false. A null body fails
     * the cast and is printed; the callback then receives null.
     */
    override fun onSuccess(json: JSONObject?) {
        var notification: InboxNotification? = null
        try {
            notification = InboxNotification(context, json as JSONObject, null)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        onSuccess(notification)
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

    /**
     * Same mapping as onFail, for inbox-side errors. A null errorId reports nothing.
     */
    fun showError(inboxErrorModel: InboxErrorModel) {
        inboxErrorModel.errorCode.errorId?.let {
            onError(it.toInt(), inboxErrorModel.errorMessage.errorMessage, inboxErrorModel.descriptionMessage)
        }
    }

    abstract fun onSuccess(inboxNotification: InboxNotification?)

}
