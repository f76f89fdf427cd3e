/*
 * Turns a successful JSON reply into an InAppApplication and passes it on only when in-app is
 * enabled. In that case it first refreshes the cache and logs any deleted entries, then calls the
 * abstract onSuccess that subclasses implement. A disabled application is reported through onFail
 * with IN_APP_NOT_ENABLED.
 */
package com.oblazo.android.inapp.callbacks

import android.content.Context
import android.util.Log

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inapp.models.InAppApplication

import org.json.JSONObject

/**
 * Implement result callback.
 */
abstract class InAppApplicationCallback(val context: Context, val TAG: String) : BaseCallback() {
    abstract fun onSuccess(inAppApplication: InAppApplication)
    override fun onSuccess(json: JSONObject?) {
        val inAppApplication = InAppApplication(context, json, false)
        if (inAppApplication.enabled) {
            // updateCache returns a count of removed cache entries, and only a positive count is
            // logged.
            val deleted = inAppApplication.updateCache()
            if (deleted > 0) {
                Log.d(TAG, "Deleted " + deleted + " inapp cache from database")
            }
            onSuccess(inAppApplication)
        } else {
            onFail(ErrorModel(ErrorCode.IN_APP_NOT_ENABLED, ErrorMessage.IN_APP_NOT_ENABLED, null))
        }
    }

    /**
     * The default failure handling does nothing, so the disabled case above is silently dropped
     * unless a subclass overrides this.
     */
    override fun onFail(errorModel: ErrorModel?) {

    }
}
