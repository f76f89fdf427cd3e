package com.oblazo.android.callbacks

import com.oblazo.android.commons.models.Error

/**
 * Token callback.
 *
 */
abstract class PushTokenCallback {

    /**
     * On success.
     *
     * @param token Push VapId token.
     */
    abstract fun onSuccess(token: String?)


    /**
     * On error.
     *
     * @param error Indicate the error information.
     */
    abstract fun onError(error: Error)


}
