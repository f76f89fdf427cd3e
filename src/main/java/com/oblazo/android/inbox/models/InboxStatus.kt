/*
 * Defines the inbox statuses, each carrying its lowercase string in status.
 */
package com.oblazo.android.inbox.models

/**
 * Enum for InboxStatus
 *
 */
enum class InboxStatus(val status: String){
    SENT("sent"), CLICK("click"), DELETED("deleted")
}
