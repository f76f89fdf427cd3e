package com.oblazo.android.commons.models

/**
 * Channels a topic or a customer link belongs to.
 * @property type [String] value sent to the API.
 */
enum class Channel(val type: String) {
    PUSH("push"),
    INAPP("inapp")
}
