package com.oblazo.android.inapp.api.request

import android.content.Context
import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.inapp.models.InAppDevice

/**
 * Registers the device for inApp when push has not registered one yet.
 */
class InAppDeviceRequest(context: Context) : BaseRequest(context) {

    fun postDeviceRequest(): BaseRequest {
        body = InAppDevice(context).toJson()
        return this
    }
}
