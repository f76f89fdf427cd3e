package com.oblazo.android.inbox.Utils

import com.oblazo.android.inbox.models.InboxErrorCode
import com.oblazo.android.inbox.models.InboxErrorMessage
import com.oblazo.android.inbox.models.InboxErrorModel

object InboxErrorUtils {

    /**
     * Builds the error model for the given error code.
     * @param errorCode the inbox error code
     */
    fun showError(errorCode: InboxErrorCode, messageDescription: String?): InboxErrorModel {
        // The message is picked by the code's ordinal, so InboxErrorCode and InboxErrorMessage
        // must declare their entries in the same order.
        with(errorCode.ordinal) {
            return InboxErrorModel(
                InboxErrorCode.values()[this],
                InboxErrorMessage.values()[this],
                messageDescription
            )
        }
    }

    /**
     * Builds the error model for the given error id, falling back to the first error code.
     * @param errorId the id of the error
     */
    fun showError(errorId: Int?, messageDescription: String?): InboxErrorModel {
        // With no matching id, the first entry (ordinal 0) is used. The loop never stops early, so
        // if several codes share an id the last one wins.
        var errorPos = 0
        for (item in InboxErrorCode.values()) {
            if (item.errorId == errorId) {
                errorPos = item.ordinal
            }
        }
        return InboxErrorModel(
            InboxErrorCode.values()[errorPos],
            InboxErrorMessage.values()[errorPos],
            messageDescription
        )
    }
}
