package com.oblazo.android.inbox.models

/**
 * Error
 * @param errorCode Error code
 * @param errorMessage Error message
 * @param descriptionMessage Error detail
 */
data class InboxErrorModel(val errorCode: InboxErrorCode, val errorMessage: InboxErrorMessage, val descriptionMessage: String?)
