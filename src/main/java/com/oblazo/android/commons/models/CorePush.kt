/*
 * Describes one push message as mutable properties, with a companion constant for each key name
 * that carries the push or its fields. EXTRA_PUSH is the only package-qualified key. The class has
 * no logic, and each field keeps its default until it is filled.
 */
package com.oblazo.android.commons.models

import java.util.ArrayList

open class CorePush {

    companion object {
        const val EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH"
        const val ID = "id"
        const val APP_KEY = "appKey"
        const val TITLE = "title"
        const val BODY = "body"
        const val ICON = "icon"
        const val IMAGE = "image"
        const val GIF = "gif"
        const val LAYOUT = "layout"
        const val DATA = "data"
        const val SILENT = "silent"
        const val SECUREDDATA = "securedData"
        const val SECUREDKEY = "securedKey"
        const val ISDISPOSABLE = "isDisposable"
        const val SENDING_ID = "sendingId"
        const val JOURNEY_STATE_ID = "journeyStateId"
        const val JOURNEY_EXECUTION = "journeyExecution"
        const val CJ_CURRENT_STATE_ID = "cjCurrentStateId"
        const val CAMPAIGN_ID = "campaignId"
        const val PUSH_ID = "pushId"
        const val ACTION = "action"
        const val BUTTONS = "buttons"
        const val SEND_EVENT_ACK = "sendEventAck"
        const val APPLICATION_ID = "applicationId"
    }

    /**
     * Numeric fields default to 0 rather than null, so an unset value looks the same as a real 0.
     */
    var id = 0
    var appKey: String? = null
    var title: String? = null
    var body: String? = null
    var icon: String? = null
    var image: String? = null
    var gif: ArrayList<String>? = null
    var layout: Layout? = null
    var data: String? = null
    var silent: Boolean = false
    var securedData: String? = null
    /**
     * Defaults to true, while silent and sendEventAck default to false.
     */
    var isDisposable: Boolean = true
    var sendingId: String? = null
    var campaignId: String? = null
    var pushId = 0
    var journeyStateId: Int = 0
    var journeyExecution: Int = 0
    var cjCurrentStateId: Int = 0
    var sendEventAck = false
    var applicationId: Int? = null
}
