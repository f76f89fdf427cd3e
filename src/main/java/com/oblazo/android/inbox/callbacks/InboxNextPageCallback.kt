package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.models.InboxErrorModel
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxNotification

/**
 * Inbox Callback for next page
 */
abstract class InboxNextPageCallback(val context: Context) {

    /**
     * Not a BaseCallback. newNotifications may be null, so implementers must handle that case.
     */
    abstract fun onSuccess(inbox: Inbox, newNotifications: ArrayList<InboxNotification>?)
    abstract fun onFail(error: Error)

    /**
     * Reports an error through onFail: its code (the general one for an id that is no ErrorCode)
     * and its message.
     */
    open fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?) {
        onFail(Error(ErrorUtils.showError(errorId, descriptionMessage).errorCode, errorMessage))
    }

    fun showError(inboxErrorModel: InboxErrorModel) {
        onError(inboxErrorModel.errorCode.errorId, inboxErrorModel.errorMessage.errorMessage, inboxErrorModel.descriptionMessage)
    }
}
