package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.models.InboxErrorModel

/**
 * Inbox Base Callback
 *
 */
abstract class InboxBaseCallback(val context: Context) {

    /**
     * Unlike the JSON callbacks, this is not a BaseCallback.
     */
    abstract fun onSuccess()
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
