/*
 * Bundles an error's code, message and optional description, and equality compares all three.
 */
package com.oblazo.android.commons.models

data class ErrorModel(
    val errorCode: ErrorCode,
    val errorMessage: ErrorMessage,
    val descriptionMessage: String?
) {
    /** Numeric id of [errorCode]. */
    val idCode: Int get() = errorCode.errorId
}
