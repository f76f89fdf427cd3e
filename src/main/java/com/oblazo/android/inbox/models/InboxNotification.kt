/*
 * Builds one inbox notification from a JSON object, keeping the defaults for every missing key and
 * deriving the read flag from the optional lastAccess value. A null obj leaves all defaults, and
 * any other obj that is not a JSONObject makes the cast throw. The nested message gets the stored
 * app key added before it becomes an InboxPush.
 */
package com.oblazo.android.inbox.models

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import org.json.JSONObject

/**
 * Inbox notification model
 */
class InboxNotification(context: Context, obj: Any?, lastAccess: String?) {

    private val ID = "id"
    private val EXTERNALID = "externalId"
    private val SENTAT = "sentAt"
    private val STATUS = "status"
    private val SENDINGID = "sendingId"
    private val CAMPAIGNID = "campaignId"
    private val MESSAGE = "message"
    private val REPLACEMENTS = "replacements"
    private val CATEGORY = "category"

    var id = ""
    private var externalId: String = ""
    var sentAt: String? = null
    var status: String? = null
    var sendingId: Int = 0
    var campaignId: Int = 0
    var message: InboxPush? = null
    var category: InboxCategory? = null
    var read: Boolean = false

    init {
        if (obj != null) {
            val json = obj as JSONObject
            if (json.has(ID)) {
                this.id = json.getString(ID)
            }
            if (json.has(EXTERNALID)) {
                this.externalId = json.getString(EXTERNALID)
            }
            if (json.has(SENTAT)) {
                this.sentAt = json.getString(SENTAT)
            }
            if (json.has(STATUS)) {
                val stat = json.getString(STATUS)
                // Sent and click values are kept as received, the deleted value is stored from its
                // enum entry, and any other status leaves status null.
                if (stat == InboxStatus.SENT.status || stat == InboxStatus.CLICK.status) {
                    this.status = stat
                } else if (stat == InboxStatus.DELETED.status) {
                    this.status = InboxStatus.DELETED.status
                }
            }
            if (json.has(SENDINGID)) {
                this.sendingId = json.getInt(SENDINGID)
            }
            if (json.has(CAMPAIGNID)) {
                this.campaignId = json.getInt(CAMPAIGNID)
            }
            if (json.has(MESSAGE)) {
                val msg = json.getJSONObject(MESSAGE)
                // The app key is written into the nested message object itself, so the caller's
                // JSON carries it afterwards as well.
                msg.put("appKey", CorePreferenceUtils.getAppKey(context))
                val push = InboxPush(context, msg)
                this.message = push
            }
            if (json.has(CATEGORY)) {
                // A category that is not an object, such as a string or null, is skipped without
                // error.
                if (json.get(CATEGORY) is JSONObject) {
                    this.category = InboxCategory(json.getJSONObject(CATEGORY))
                }
            }

            // Notifications sent before the last access count as read
            this.sentAt?.let {
                if (lastAccess != null) {
                    // This is a plain string comparison, so it orders times correctly only when
                    // both strings share the same fixed-width layout. Equal values leave read
                    // false.
                    if (it < lastAccess) {
                        this.read = true
                    }
                }
            }
        }
    }

    companion object {
        /** Notifications key */
        val NOTIFICATIONS = "notifications"
    }
}
