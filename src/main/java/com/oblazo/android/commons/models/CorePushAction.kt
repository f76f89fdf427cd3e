/*
 * Passes obj to CoreAction unchanged and adds an ACTION key constant.
 */
package com.oblazo.android.commons.models

open class CorePushAction(val obj: Any?) : CoreAction(obj)  {

    companion object {
        const val ACTION = "action"
    }
}
