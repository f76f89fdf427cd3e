package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.models.Error
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxNotification

/**
 * Inbox Callback for next page
 */
abstract class InboxNextPageCallback(val context: Context) {

    /**
     * Not a BaseCallback. newNotifications may be null, so implementers must handle that case.
     */
    abstract fun onSuccess(inbox: Inbox, newNotifications: ArrayList<InboxNotification>?)
    abstract fun onFail(error: Error)

}
