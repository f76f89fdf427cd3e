package com.oblazo.android.commons.models

/**
 * Model class to get the error code and the error message.
 *
 */
data class Error(
    val errorCode: ErrorCode?,
    val errorMessage: String?
)
