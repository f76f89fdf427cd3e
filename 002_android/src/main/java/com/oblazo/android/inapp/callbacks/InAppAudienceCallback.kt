/*
 * Base callback for audience requests: a successful JSON body is parsed into an InAppAudience, its
 * lastUpdate and audience list are persisted, and then the subclass's onSuccess(audience) receives
 * it.
 */
package com.oblazo.android.inapp.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inapp.Utils.InAppAudienceUtils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.models.InAppAudience
import com.oblazo.android.inapp.models.InAppErrorModel

import org.json.JSONObject

abstract class InAppAudienceCallback(val context: Context): BaseCallback() {
    override fun onSuccess(json: JSONObject?) {
        // A null body skips both persistence and the subclass callback.
        json?.let {
            val audiences = InAppAudience(json = json)

            audiences.lastUpdate?.let {
                InAppPreferenceUtils.setAudienceLastUpdate(context = context, audienceLastUpdate = it)
            }
            if(audiences.audiences != null) {
                InAppAudienceUtils.saveAudiences(context, audiences)
            }
            onSuccess(audiences)
        }
    }

    abstract fun onSuccess(audience: InAppAudience)

    /**
     * Maps the error model's code and message onto the generic onFail.
     */
    open fun onError(error: InAppErrorModel) {
        onFail(ErrorUtils.showError(error.errorCode.errorId, error.errorMessage.errorMessage))
    }
}
