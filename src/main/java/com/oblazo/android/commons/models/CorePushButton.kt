/*
 * Holds a push button's label and topics, both null until set, plus key-name constants.
 */
package com.oblazo.android.commons.models

open class CorePushButton {

    companion object {
        const val BUTTONS = "buttons"
        const val LABEL = "label"
        const val ACTION = "action"
        const val TOPICS = "topics"
    }

    var label: String? = null
    var topics: Array<String>? = null
}
