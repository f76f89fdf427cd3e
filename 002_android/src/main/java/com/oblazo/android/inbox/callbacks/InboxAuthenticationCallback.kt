/*
 * Turns an inbox authentication response into a token string for the subclass's onSuccess. Both
 * ErrorModel and InboxErrorModel failures go to onError with their error id, message and
 * description.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONObject

/**
 * Inbox
 * InboxAuthenticationCallback.kt
 *
 * Inbox authentication request callback.
 *
 *
 */
abstract class InboxAuthenticationCallback(context: Context) : BaseCallback() {

    private val TOKEN = "token"

    /**
     * On success with inbox token
     *
     * @param token
     */
    abstract fun onSuccess(token: String)

    /**
     * Success callback
     *
     * @param json success json response
     */
    override fun onSuccess(json: JSONObject?) {
        // A null json calls neither onSuccess nor onError, while a response without the token key
        // still calls onSuccess with an empty string.
        try {
            var token = ""
            if(json!=null) {
                if (json.has(TOKEN)) {
                    token = json.getString(TOKEN)
                }
                onSuccess(token)
            }

        } catch (e: Exception) {
            // A JSONException from getString, or any exception thrown by the subclass's onSuccess,
            // ends here, so the caller gets no further callback.
            e.printStackTrace()
        }
    }

    /**
     * Fail callback
     *
     * @param errorModel Error model
     */
    override fun onFail(errorModel: ErrorModel) {
        // An error whose errorId is null is dropped without any callback.
        errorModel.errorCode.errorId?.let {
            onError(
                it,
                errorModel.errorMessage.errorMessage,
                errorModel.descriptionMessage
            )
        }
    }

    fun showError(inboxErrorModel: InboxErrorModel) {
        inboxErrorModel.errorCode.errorId?.let {
            onError(
                it,
                inboxErrorModel.errorMessage.errorMessage,
                inboxErrorModel.descriptionMessage
            )
        }
    }
}
