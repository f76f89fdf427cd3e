/*
 * Passes a stored InApp's filter results on to an InAppWasShownCallback. Found and not found both
 * report onSuccess. Expired, shown too many times and clicked out go to their matching callback
 * methods, and dismissed forever reports nothing. With a null callback, every branch does nothing.
 */
package com.oblazo.android.inapp.Utils

import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * Hands the result of a stored InApp's filters on to an InAppWasShownCallback
 */
class InAppWasShownCallbackAdapter(private val callback: InAppWasShownCallback?) : GetInAppCallback() {
    override fun didFound(inApp: InApp) {
        callback?.onSuccess()
    }

    /**
     * Not finding the InApp counts as success, the same as finding it.
     */
    override fun notFound() {
        callback?.onSuccess()
    }

    override fun didExpired(inApp: InApp, errorModel: InAppErrorModel) {
        callback?.didExpired()
    }

    override fun didDismissForever(inApp: InApp, errorModel: InAppErrorModel) {
    }

    override fun didShowManyTimes(inApp: InApp, errorModel: InAppErrorModel) {
        callback?.didShownManyTimes()
    }

    override fun didClickOut(inApp: InApp, errorModel: InAppErrorModel) {
        callback?.didClickedManyTimes()
    }
}
