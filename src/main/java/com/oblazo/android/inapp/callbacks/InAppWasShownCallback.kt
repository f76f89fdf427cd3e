/*
 * Four parameterless outcomes; none carries the message or an error.
 */
package com.oblazo.android.inapp.callbacks

abstract class InAppWasShownCallback {
    abstract fun didExpired()
    abstract fun didShownManyTimes()
    abstract fun didClickedManyTimes()
    abstract fun onSuccess()
}
