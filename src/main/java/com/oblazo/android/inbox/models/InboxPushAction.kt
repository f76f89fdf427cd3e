package com.oblazo.android.inbox.models

import com.oblazo.android.commons.models.CorePushAction

/**
 * Action attached to an inbox push
 */
class InboxPushAction(obj : Any?) : CorePushAction(obj) {
  companion object {
    /**
     * Payload key read by InboxPush for the push-level action.
     */
    const val ACTION : String = "action"
  }
}
