/*
 * Builds a CustomerErrorModel from a CustomerErrorCode and the CustomerErrorMessage at the same
 * ordinal, starting either from the code itself or from a numeric errorId looked up among the
 * codes.
 */
package com.oblazo.android.customer.utils

import com.oblazo.android.customer.models.CustomerErrorCode
import com.oblazo.android.customer.models.CustomerErrorMessage
import com.oblazo.android.customer.models.CustomerErrorModel

object CustomerErrorUtils {
    fun showError(errorCode: CustomerErrorCode, messageDescription: String?): CustomerErrorModel {
        // Both enums are indexed by one ordinal, so CustomerErrorMessage must list its entries in
        // the same order as CustomerErrorCode.
        val errorId = errorCode.ordinal
        return CustomerErrorModel(
            CustomerErrorCode.values()[errorId],
            CustomerErrorMessage.values()[errorId],
            messageDescription
        )
    }

    fun showError(errorId: Int?, messageDescription: String?): CustomerErrorModel {
        var errorIdModify = 0

        // If errorId is null or matches no code, index 0 stays, so the first code and message are
        // used; if several codes share an id, the last match wins.
        CustomerErrorCode.values().forEach { errorType ->
            if (errorType.errorId == errorId) {
                errorIdModify = errorType.ordinal
            }
        }

        return CustomerErrorModel(
            CustomerErrorCode.values()[errorIdModify],
            CustomerErrorMessage.values()[errorIdModify],
            messageDescription
        )
    }
}
