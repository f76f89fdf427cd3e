/*
 * HMS push action that hands its raw value to CorePushAction; ACTION is its key.
 */
package com.oblazo.android.hms.models

import com.oblazo.android.commons.models.CorePushAction

class HMSPushAction(_obj: Any?) : CorePushAction(_obj) {
  companion object {
    const val ACTION = "action"
  }
}
