/*
 * Turns a JSON response into a token string for subclasses, and turns both error models into
 * onError calls with a numeric code, a message and a description. Subclasses implement
 * onSuccess(token); the JSON overload and onFail are the entry points.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inbox.models.InboxErrorModel
import org.json.JSONObject

/**
 * Inbox authentication callback
 */
abstract class InboxAuthenticationCallback(context: Context) : BaseCallback() {

    private val TOKEN = "token"

    override fun onSuccess(json: JSONObject?) {
        json?.let {
            try {
                // A response without the token key yields an empty string rather than an error.
                val token = if (json.has(TOKEN)) json.getString(TOKEN) else ""
                onSuccess(token)
            } catch (ex: Exception) {
                // Failures are only printed, including ones thrown by the subclass handler, and no
                // error callback follows.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Implements when an error occurs
     *
     * @param errorModel Error
     */
    override fun onFail(errorModel: ErrorModel) {
        // A null errorId means onError is never called for this failure.
        errorModel.errorCode.errorId?.let {
            onError(it.toInt(), errorModel.errorMessage.errorMessage, errorModel.descriptionMessage)
        }
    }

    fun showError(inboxErrorModel: InboxErrorModel) {
        inboxErrorModel.errorCode.errorId?.let {
            onError(it.toInt(), inboxErrorModel.errorMessage.errorMessage, inboxErrorModel.descriptionMessage)
        }
    }

    /**
     * If login success, it will return token
     *
     * @param token Inbox token
     */
    abstract fun onSuccess(token: String)
}
