/*
 * Immutable pairing of an ErrorCode with its human-readable message, compared by value.
 */
package com.oblazo.commons.models

data class Error(

    val errorCode: ErrorCode,

    val errorMessage: String

)
