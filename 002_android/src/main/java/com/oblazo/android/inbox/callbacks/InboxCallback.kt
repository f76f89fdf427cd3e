/*
 * Builds an Inbox from a successful response and hands it to the subclass's onSuccess. Failures
 * from either ErrorModel or InboxErrorModel reach onError only when they carry an errorId.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONObject

abstract class InboxCallback(val context: Context) : BaseCallback() {

    /**
     * On success
     *
     * @param inbox Inbox instance
     */
    abstract fun onSuccess(inbox: Inbox)

    /**
     * Success callback
     *
     * @param json success json response
     */
    override fun onSuccess(json: JSONObject?) {
        try {
            // A null json makes !! throw NullPointerException, which the catch below prints, so
            // neither onSuccess nor onError runs. Exceptions from the Inbox constructor or from
            // the subclass's handler end the same way.
            onSuccess(Inbox(context, json!!))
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
