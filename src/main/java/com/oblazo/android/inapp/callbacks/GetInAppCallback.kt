/*
 * Receives the outcome of looking up an in-app message: found, not found, or one of four outcomes
 * that pass both the message and an error model.
 */
package com.oblazo.android.inapp.callbacks

import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorModel

abstract class GetInAppCallback {

    /**
     * Called when returns a InApp
     */
    abstract fun didFound(inApp: InApp)

    /**
     * Called when no InApp is found
     */
    abstract fun notFound()

    abstract fun didExpired(inApp: InApp, errorModel: InAppErrorModel)

    abstract fun didDismissForever(inApp: InApp, errorModel: InAppErrorModel)

    abstract fun didShowManyTimes(inApp: InApp, errorModel: InAppErrorModel)

    abstract fun didClickOut(inApp: InApp, errorModel: InAppErrorModel)
}
