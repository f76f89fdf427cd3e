package com.oblazo.android.customer.models

/**
 * Customer error messages, in the order of CustomerErrorCode
 * @property errorMessage readable text of the error
 */
enum class CustomerErrorMessage(val errorMessage: String?) {
    CUSTOMER_GENERAL_ERROR("customer error")
}
