package com.oblazo.android.customer.models

/**
 * Customer error codes, in the same order as CustomerErrorMessage (messages are looked up by
 * ordinal); the general error comes first, the fallback for an unknown id.
 * @property errorId number of the error
 */
enum class CustomerErrorCode(val errorId: Int) {
    CUSTOMER_GENERAL_ERROR(4000)
}
