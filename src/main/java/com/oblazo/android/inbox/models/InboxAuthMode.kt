/*
 * Defines the inbox authentication modes, each carrying its lowercase string in mode.
 */
package com.oblazo.android.inbox.models

/**
 * Enum for InboxAuthMode
 *
 */
enum class InboxAuthMode(val mode: String) {
    NONE("none"), WEBHOOK("webhook"), DEFAULT("default")
}
