/*
 * Builds inbox API URLs from a base address and sends the requests through BaseClient's get, put
 * and post. Each public method joins the base from getApiURL with a fixed endpoint path and asks
 * the request object for its parameters. It also wraps the caller's callback in a new response
 * handler bound to the request's context. The base is read from preferences on every call, so a
 * changed stored URL applies to the next request.
 */
package com.oblazo.android.inbox.api

import android.content.Context
import com.oblazo.android.commons.api.BaseClient
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest
import com.oblazo.android.inbox.api.request.InboxCountersRequest
import com.oblazo.android.inbox.api.request.InboxPushRequest
import com.oblazo.android.inbox.api.response.InboxAuthenticationResponse
import com.oblazo.android.inbox.api.response.InboxResponse

class InboxClient: BaseClient() {

    private val TAG = "[IND]InAppApi.Client"
    /**
     * Used only when no inbox URL is stored in preferences.
     */
    private val ENDPOINT_INBOX_BASE_URL = "https://inbox-api.vendor.example/v1"
    private val ENDPOINT_INBOX_NOTIFICATIONS = "/notification"
    /**
     * The {sendingId} placeholder is not filled in by this class; the URL goes to get or put with
     * the placeholder still in it.
     */
    private val ENDPOINT_INBOX_NOTIFICATIONS_SENDINGID = "$ENDPOINT_INBOX_NOTIFICATIONS/{sendingId}"
    private val ENDPOINT_INBOX_COUNTERS = "/counters"
    private val ENDPOINT_INBOX_AUTH = "/auth/webhook"

    /**
     * Returns the inbox API base URL without a trailing slash.
     */
    private fun getApiURL(context: Context): String {
        with(context) {
            var urlApi: String
            var baseInbox = if (CorePreferenceUtils.getInBoxApiURL(context) != null) {
                CorePreferenceUtils.getInBoxApiURL(context)!!
            } else {
                ENDPOINT_INBOX_BASE_URL
            }
            // Only one trailing slash is removed: a stored base ending in "/v1/" becomes "/v1", so
            // appending "/notification" leaves a single slash, while a base ending in "//" keeps
            // one of them.
            val finalChar = baseInbox.substring(baseInbox.length - 1)
            baseInbox = if ("/" == finalChar) {
                baseInbox.substring(0, baseInbox.length - 1)
            } else {
                baseInbox
            }
            urlApi = baseInbox
            return urlApi
        }
    }

    /**
     * Requests the inbox notifications.
     */
    fun getInbox(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        val url = "${getApiURL(pushRequest.context)}${ENDPOINT_INBOX_NOTIFICATIONS}"
        get(
            url,
            pushRequest.getInboxPushRequest(),
            InboxResponse(pushRequest.context, callback)
        )
    }

    /**
     * Updates the inbox notifications.
     */
    fun putInboxPush(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        // Same URL as getInbox; only the HTTP method and the request body builder differ.
        val url = "${getApiURL(pushRequest.context)}${ENDPOINT_INBOX_NOTIFICATIONS}"
        put(
            url,
            pushRequest.putInboxPushRequest(),
            InboxResponse(pushRequest.context, callback)
        )
    }

    /**
     * Requests a single inbox notification by its sending id.
     */
    fun getInboxPushWithSendingId(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        val url = "${getApiURL(pushRequest.context)}${ENDPOINT_INBOX_NOTIFICATIONS_SENDINGID}"
        get(
            url,
            pushRequest.getInboxPushRequestWithSendingId(),
            InboxResponse(pushRequest.context, callback)
        )
    }

    /**
     * Updates a single inbox notification by its sending id.
     */
    fun putInboxPushWithSendingId(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        val url = "${getApiURL(pushRequest.context)}${ENDPOINT_INBOX_NOTIFICATIONS_SENDINGID}"
        put(
            url,
            pushRequest.putInboxPushRequestWithSendingId(),
            InboxResponse(pushRequest.context, callback)
        )
    }

    /**
     * Requests the inbox counters.
     */
    fun getInboxCounter(request: InboxCountersRequest, callback: BaseCallback?) {
        // Counters use their own request type, but the reply goes through the same InboxResponse
        // handler as the notification calls.
        val url = "${getApiURL(request.context)}${ENDPOINT_INBOX_COUNTERS}"
        get(
            url,
            request.getInboxCounters(),
            InboxResponse(request.context, callback)
        )
    }

    /**
     * Sends the inbox authentication request.
     */
    fun postInboxAuth(request: InboxAuthenticationRequest, callback: BaseCallback?) {
        // Only this call uses InboxAuthenticationResponse as its handler; the other calls use
        // InboxResponse.
        val url = "${getApiURL(request.context)}$ENDPOINT_INBOX_AUTH"
        post(
            url,
            request.postInboxAuth(),
            InboxAuthenticationResponse(request.context, callback)
        )
    }
}
