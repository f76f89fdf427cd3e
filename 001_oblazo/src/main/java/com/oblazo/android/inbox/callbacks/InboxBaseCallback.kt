package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.models.Error

/**
 * Inbox Base Callback
 *
 */
abstract class InboxBaseCallback(val context: Context) {

    /**
     * Unlike the JSON callbacks, this is not a BaseCallback.
     */
    abstract fun onSuccess()
    abstract fun onFail(error: Error)

}
