/*
 * Internal holder pairing an HMS error code and message with optional detail text.
 */
package com.oblazo.android.hms.models

internal data class HMSErrorModel(
        val errorCode: HMSErrorCode,
        val errorMessage: HMSErrorMessage,
        val descriptionMessage: String?
)
