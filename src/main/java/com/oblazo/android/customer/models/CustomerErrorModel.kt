package com.oblazo.android.customer.models

/**
 * this class contain the error information.
 *
 * @property errorCode the errorCode.
 * @property errorMessage the message.
 * @property descriptionMessage the description.
 */
data class CustomerErrorModel(
    val errorCode: CustomerErrorCode?,
    val errorMessage: CustomerErrorMessage?,
    val descriptionMessage: String?
)
