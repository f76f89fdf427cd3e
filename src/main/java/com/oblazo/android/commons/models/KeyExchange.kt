/*
 * Pairs a secured key with secured data, and both are required to be non-null.
 */
package com.oblazo.android.commons.models

data class KeyExchange(
    val securedKey: String,
    val securedData: String
)
