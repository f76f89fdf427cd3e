package com.oblazo.android.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import org.json.JSONObject

/**
 * Event callback
 *
 */
abstract class EventCallback
/**
 * Constructor.
 */(val context: Context) : BaseCallback() {

    /**
     * Original function `onSuccess` with success information.
     *
     * @param json JSONObject.
     */
    override fun onSuccess(json: JSONObject?) {
        // The JSON payload is dropped, so subclasses learn only that the call succeeded.
        onSuccess()
    }

    /**
     * Original function `onFail` with error information.
     *
     * @param error Error information.
     */
    override fun onFail(error: Error) {
        // The error is passed on unchanged to the subclass's onError.
        onError(error)
    }

    /**
     * On success.
     */
    abstract fun onSuccess()


    /**
     * On error.
     *
     * @param error Error information.
     */
    abstract fun onError(error: Error)

}
