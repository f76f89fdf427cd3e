/*
 * Reports a form submission's result; on failure the error list may be null.
 */
package com.oblazo.android.inapp.callbacks

import com.oblazo.android.inapp.models.InAppErrorModel

abstract class InAppFormInputCallback {
    abstract fun onSuccess()
    abstract fun onFail(errorList: ArrayList<InAppErrorModel>?)
}
