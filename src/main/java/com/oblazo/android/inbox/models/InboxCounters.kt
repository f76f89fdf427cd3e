/*
 * Reads the click, sent and deleted counts and a nested unread object from a counters JSON object.
 * Missing counts stay 0, and a missing unread stays null.
 */
package com.oblazo.android.inbox.models

import org.json.JSONObject

/**
 * Inbox counter model
 */
class InboxCounters(json: JSONObject) {

    private val CLICK = "click"
    private val SENT = "sent"
    private val DELETED = "deleted"
    private val UNREAD = "unread"

    var click: Int = 0
    var sent: Int = 0
    var deleted: Int = 0
    var unread: Unread? = null
        private set

    init {
        if (json.has(CLICK)) {
            click = json.getInt(CLICK)
        }
        if (json.has(SENT)) {
            sent = json.getInt(SENT)
        }
        if (json.has(DELETED)) {
            deleted = json.getInt(DELETED)
        }
        if (json.has(UNREAD)) {
            // Throws if unread is present but is not a JSON object, so the whole constructor
            // fails.
            val obj = json.getJSONObject(UNREAD)
            unread = Unread(obj)
        }
    }

    inner class Unread(obj: Any) {

        private val COUNT = "count"
        private val LAST_ACCESS = "lastAccess"

        var count: Int? = null
            private set
        var lastAccess: String? = null

        init {
            // The parameter is typed Any but must be a JSONObject, otherwise this cast throws.
            // count and lastAccess stay null when their keys are absent.
            val jsonObject = obj as JSONObject
            if (jsonObject.has(COUNT)) {
                count = jsonObject.getInt(COUNT)
            }
            if (jsonObject.has(LAST_ACCESS)) {
                lastAccess = jsonObject.getString(LAST_ACCESS)
            }
        }
    }
}
