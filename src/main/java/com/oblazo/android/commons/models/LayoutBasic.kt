package com.oblazo.android.commons.models

/**
 * Notification layout chosen by the app; [value] is the number stored in preferences.
 */
enum class LayoutBasic(val value: Int?) {
    basic_native(0),
    custom(1)
}
