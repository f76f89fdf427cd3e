/*
 * Handles the reply to the device registration. After the base class processes it, a status from
 * 200 to 299 stores any device id found in the data and passes the data to onSuccess. Any other
 * status goes to onFail.
 */
package com.oblazo.android.inapp.api.responses

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inapp.models.InAppDevice
import org.json.JSONObject

/**
 * Stores the device id the inApp device registration returns.
 */
class InAppDeviceResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {

    override fun processData(statusCode: Int, message: String?, data: JSONObject?) {
        super.processData(statusCode, message, data)
        if (this.statusCode in 200..299) {
            // When no device id is read, the stored id stays unchanged, but onSuccess is still
            // called.
            InAppDevice(context).getDeviceIdFromJson(this.data)?.let {
                CorePreferenceUtils.setDeviceId(context, it)
            }
            callback?.onSuccess(this.data)
        } else {
            callback?.onFail(ErrorUtils.showError(this.statusCode, this.message))
        }
    }
}
