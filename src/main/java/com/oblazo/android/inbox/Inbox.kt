/*
 * Calls the inbox REST service for one device and holds one loaded page of notifications.
 * Companion functions fetch an auth token, the message counters and a first page. Each returned
 * Inbox keeps that page's notifications, its paging numbers and its filters, and it serves later
 * calls. Every call except generateAuthToken first checks the request format and then the external
 * id, and fails through showError when either check fails. It then sends the request through a new
 * InboxClient and reports back asynchronously through the caller's callback. When the server
 * answers 401, the call gets a new token through generateAuthToken, stores it with
 * CorePreferenceUtils and sends the same request object once more.
 */
package com.oblazo.android.inbox

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inbox.Utils.InboxAuthListener
import com.oblazo.android.inbox.Utils.InboxErrorUtils
import com.oblazo.android.inbox.Utils.InboxValidations
import com.oblazo.android.inbox.api.InboxClient
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest
import com.oblazo.android.inbox.api.request.InboxCountersRequest
import com.oblazo.android.inbox.api.request.InboxPushRequest
import com.oblazo.android.inbox.callbacks.InboxAuthenticationCallback
import com.oblazo.android.inbox.callbacks.InboxBaseCallback
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback
import com.oblazo.android.inbox.models.InboxAuthMode
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.inbox.models.InboxErrorCode
import com.oblazo.android.inbox.models.InboxErrorMessage
import com.oblazo.android.inbox.models.InboxNotification
import com.oblazo.android.inbox.models.InboxStatus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Context is a plain constructor parameter and is not stored; init uses it only to build each
 * InboxNotification from the JSON.
 */
class Inbox(context: Context, jsonObj: JSONObject) {

    private val TAG = "[IND]Inbox"
    private var listener: InboxAuthListener? = null
    private var json: JSONObject? = null
    private val LAST_ACCESS = "lastAccess"
    /**
     * Key of the notifications array, taken from InboxNotification and not defined here.
     */
    private val NOTIFICATIONS = InboxNotification.NOTIFICATIONS
    private val COUNT = "count"
    private val PAGESIZE = "pageSize"
    /**
     * The page number is read from the numPage key even though the property is named page.
     */
    private val PAGE = "numPage"
    private var log: Log? = null

    // Filters of the getInbox call that loaded this inbox, reused when requesting further pages
    private var pageDateFrom: String? = null
    private var pageDateTo: String? = null
    private var pageStatusList: Array<InboxStatus>? = null

    /**
     * Stays null until init finds a notifications key. getNextPage appends to this list, so it
     * grows across pages and does not hold only the latest page.
     */
    var notifications: ArrayList<InboxNotification>? = null
    /**
     * Server string with two uses. init needs it to build any notification, and the
     * single-notification calls use it as the cutoff for marking a notification read.
     */
    var lastAccess: String? = null
    var count: Int = 0
    var pageSize: Int = 0
    var page: Int = 0
    /**
     * Equals count divided by pageSize and keeps the fraction, so 45 items in pages of 20 give
     * 2.25. It stays 0.0 when either count or pageSize is 0.
     */
    var totalPages: Double = 0.0
    /**
     * Set while getNextPage has a request outstanding. A second call made during that time is
     * dropped, and the only trace is a log warning.
     */
    var isRequestingPage: Boolean = false

    companion object {

        /**
         * Asks the server for a new auth token and passes the result straight to the callback.
         * This function neither stores the token nor retries; the callers below store it with
         * setAuthToken.
         */
        fun generateAuthToken(context: Context, callback: InboxAuthenticationCallback?) {
            try {
                // A context that is an InboxAuthListener supplies its own auth configuration as
                // the request body. Any other context sends an empty JSON object.
                val json = if (context is InboxAuthListener) {
                    context.authConfig
                } else {
                    JSONObject()
                }

                val request = InboxAuthenticationRequest(context)
                request.json = json
                InboxClient().postInboxAuth(request, callback)
            } catch (ex: Exception) {
                // Exceptions thrown while the request is built or sent are reported as
                // INBOX_GENERAL_ERROR, and their message is prefixed with the function name.
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "generateAuthToken: ${ex.localizedMessage}"))
            }
        }

        /**
         * Fetches the inbox counters for the current external id and forwards the result to the
         * caller.
         */
        fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
            try {
                // Both checks read only the context, so they run before any request is built. A
                // failure of either one reports through showError without contacting the server.
                if (InboxValidations.isValidFormatRequest(context)) {
                    if (CoreValidations.isExternalIdFormat(context)) {
                        val request = InboxCountersRequest(context)
                        // The wrapper callback only intercepts failures. A success is passed
                        // through unchanged.
                        InboxClient().getInboxCounter(request, object : InboxCountersCallback(context) {
                            override fun onSuccess(inboxCounters: InboxCounters?) {
                                callback?.onSuccess(inboxCounters)
                            }

                            override fun onFail(errorModel: ErrorModel) {
                                // Unauthorized: renew the token and retry once
                                if (errorModel.errorCode?.errorId == 401) {
                                    // The renewal uses the same context, so a context that is an
                                    // InboxAuthListener supplies the auth configuration for the
                                    // new token.
                                    generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                        override fun onSuccess(token: String) {
                                            CorePreferenceUtils.setAuthToken(context, token)
                                            // The retry reuses the same request object and hands
                                            // the caller's own callback to the client. A second
                                            // failure therefore reaches the caller directly and
                                            // triggers no further renewal.
                                            InboxClient().getInboxCounter(request, callback)
                                        }

                                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                            callback?.onError(errorId, errorMessage, descriptionMessage)
                                        }
                                    })
                                } else {
                                    callback?.onFail(errorModel)
                                }
                            }

                            // Errors that arrive through onError, and not onFail, are forwarded as
                            // they are. In this function only the onFail path checks for 401.
                            override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                callback?.onError(errorId, errorMessage, descriptionMessage)
                            }
                        })
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                }
            } catch (ex: Exception) {
                // Exceptions thrown while the request is set up are reported as
                // INBOX_GENERAL_ERROR and not thrown to the caller.
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MessagesCount: ${ex.localizedMessage}"))
            }
        }

        /**
         * Starts at page 0 with no size or filters.
         */
        fun getInbox(context: Context, callback: InboxCallback?) {
            getInbox(context, 0, null, null, null, null, callback)
        }

        /**
         * Null arguments leave the request's defaults unset. The date and status filters are also
         * stored for getNextPage.
         */
        fun getInbox(context: Context, page: Int?, pageSize: Int?, dateFrom: String?, dateTo: String?, statusList: Array<InboxStatus>?, callback: InboxCallback?) {
            try {
                // In webhook auth mode the context must be an InboxAuthListener. The exception
                // thrown here is caught by the outer catch and reported as INBOX_GENERAL_ERROR, so
                // the caller gets showError and no crash.
                if (CorePreferenceUtils.getInboxAuthMode(context) == InboxAuthMode.WEBHOOK.mode) {
                    if (context !is InboxAuthListener) {
                        throw RuntimeException("$context must implement InboxAuthListener")
                    }
                }

                if (InboxValidations.isValidFormatRequest(context)) {
                    if (CoreValidations.isExternalIdFormat(context)) {
                        // One request object is built and reused by the 401 retry, so the retry
                        // sends the same page, size and filters again.
                        val request = InboxPushRequest(context)

                        if (page != null) {
                            request.setPage(page)
                        }

                        if (pageSize != null) {
                            request.setPageSize(pageSize)
                        }

                        // The loaded Inbox keeps each filter as this call gave it, null
                        // included, so its getNextPage continues this query.
                        fun keepFilters(inbox: Inbox) {
                            inbox.pageDateFrom = dateFrom
                            inbox.pageDateTo = dateTo
                            inbox.pageStatusList = statusList
                        }

                        if (dateFrom != null) {
                            request.setDateFrom(dateFrom)
                        }

                        if (dateTo != null) {
                            request.setDateTo(dateTo)
                        }

                        if (statusList != null) {
                            request.setAllStatus(statusList)
                        }

                        InboxClient().getInbox(request, object : InboxCallback(context) {
                            override fun onSuccess(inbox: Inbox) {
                                // The filters are attached before the count check, so they are set
                                // even on a result that is then rejected.
                                keepFilters(inbox)
                                // On the first attempt a count of 0 goes to showError with
                                // INBOX_GET_PAGE_ERROR, so an empty inbox does not reach onSuccess
                                // from this attempt.
                                if (inbox.count != 0) {
                                    callback?.onSuccess(inbox)
                                } else {
                                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GET_PAGE_ERROR, null))
                                }
                            }

                            override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                // Unauthorized: renew the token and retry once
                                if (errorId == 401) {
                                    // The caller sees nothing while the token is renewed. The
                                    // outcome arrives later through the nested callbacks.
                                    generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                        override fun onSuccess(token: String) {
                                            CorePreferenceUtils.setAuthToken(context, token)
                                            // The retry hands its result to the caller's callback
                                            // after attaching the filters. A second 401 is
                                            // therefore passed on without renewing again, and the
                                            // zero-count check above does not apply to the
                                            // retried result.
                                            InboxClient().getInbox(request, object : InboxCallback(context) {
                                                override fun onSuccess(inbox: Inbox) {
                                                    keepFilters(inbox)
                                                    callback?.onSuccess(inbox)
                                                }

                                                override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                                    callback?.onError(errorId, errorMessage, descriptionMessage)
                                                }
                                            })
                                        }

                                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                            callback?.onError(errorId, errorMessage, descriptionMessage)
                                        }

                                    })
                                } else {
                                    // Errors other than 401 are forwarded unchanged.
                                    callback?.onError(errorId, errorMessage, descriptionMessage)
                                }
                            }
                        })
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                }
            } catch (ex: Exception) {
                // This also catches the webhook-mode RuntimeException thrown above.
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "Messagenbox: ${ex.localizedMessage}"))
            }

        }

    }

    /**
     * Fetches page + 1 using this instance's pageSize and filters, then
     * merges the result into this instance.
     */
    fun getNextPage(context: Context, callback: InboxNextPageCallback?) {
        try {
            // This local variable shadows the log field and is filled from that field only in the
            // branch that drops a concurrent call.
            var log: Log?
            if (!isRequestingPage) {
                // The flag is raised before any check. Every exit below, immediate or inside a
                // callback, has to clear it again.
                this.isRequestingPage = true
                // Pages count from 0, so the next page must stay below the fractional totalPages.
                // When totalPages is 0.0 because count or pageSize was 0, any current page of 0 or
                // more is refused with INBOX_GET_PAGE_ERROR.
                if (page + 1 < totalPages) {
                    if (InboxValidations.isValidFormatRequest(context)) {
                        if (CoreValidations.isExternalIdFormat(context)) {
                            val request = InboxPushRequest(context)
                            // Example: with page 1, pageSize 20 and totalPages 2.25, the check
                            // above passes because 2 < 2.25, so page 2 is requested with size 20.
                            request.setPage(page + 1)
                            request.setPageSize(pageSize)
                            // The filters are the values stored by getInbox. A filter that was
                            // null there is again left off the request.
                            pageDateFrom?.let { request.setDateFrom(it) }
                            pageDateTo?.let { request.setDateTo(it) }
                            pageStatusList?.let { request.setAllStatus(it) }

                            // The first attempt's result is merged into this instance. The 401
                            // path below repeats the same merge for the retried result.
                            InboxClient().getInbox(request, object : InboxCallback(context) {
                                override fun onSuccess(inbox: Inbox) {
                                    try {
                                        // New notifications are appended to the existing list. If
                                        // this instance never had a list, nothing is added, but
                                        // the paging fields below still change.
                                        inbox.notifications?.let { notifications?.addAll(it) }
                                        lastAccess = inbox.lastAccess
                                        // The remaining fields are replaced by the fetched page's
                                        // values. page therefore follows what the server reports
                                        // and not the page + 1 computed above.
                                        count = inbox.count
                                        page = inbox.page
                                        pageSize = inbox.pageSize
                                        totalPages = inbox.totalPages

                                        // The flag is cleared before the callback runs, so the
                                        // caller can ask for the following page from inside
                                        // onSuccess.
                                        this@Inbox.isRequestingPage = false

                                        // The callback receives this merged instance together with
                                        // only the newly fetched notifications.
                                        callback?.onSuccess(this@Inbox, inbox.notifications)
                                    } catch (ex: Exception) {
                                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getNextPage: ${ex.localizedMessage}"))
                                    }
                                }

                                override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                    // Unauthorized: renew the token and retry once
                                    if (errorId == 401) {
                                        // The flag stays set while the token is renewed, so
                                        // further getNextPage calls on this instance are dropped
                                        // until this chain ends.
                                        generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                            override fun onSuccess(token: String) {
                                                CorePreferenceUtils.setAuthToken(context, token)
                                                // The flag stays set while the retry is sent. The
                                                // retry's own callbacks merge the page into this
                                                // instance and clear the flag when they finish.
                                                InboxClient().getInbox(request, object : InboxCallback(context) {
                                                    override fun onSuccess(inbox: Inbox) {
                                                        try {
                                                            inbox.notifications?.let { notifications?.addAll(it) }
                                                            lastAccess = inbox.lastAccess
                                                            count = inbox.count
                                                            page = inbox.page
                                                            pageSize = inbox.pageSize
                                                            totalPages = inbox.totalPages
                                                            this@Inbox.isRequestingPage = false

                                                            callback?.onSuccess(this@Inbox, inbox.notifications)
                                                        } catch (ex: Exception) {
                                                            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getNextPage: ${ex.localizedMessage}"))
                                                        }

                                                    }

                                                    override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                                        // A failed retry clears the flag before it reports,
                                                        // so the next call can try again.
                                                        this@Inbox.isRequestingPage = false
                                                        callback?.onError(errorId, errorMessage, descriptionMessage)
                                                    }

                                                })
                                            }

                                            override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                                // A failed token renewal ends the chain. It clears
                                                // the flag so that a later getNextPage call is not
                                                // blocked.
                                                this@Inbox.isRequestingPage = false
                                                callback?.onError(errorId, errorMessage, descriptionMessage)
                                            }
                                        })
                                    } else {
                                        // Any other error ends the request. The caller is told
                                        // first, then the flag is cleared.
                                        callback?.onError(errorId, errorMessage, descriptionMessage)
                                        this@Inbox.isRequestingPage = false
                                    }
                                }
                            })
                        } else {
                            // Each early failure clears the flag right after reporting, because no
                            // network call is pending.
                            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                            isRequestingPage = false
                        }
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                        isRequestingPage = false
                    }
                } else {
                    // Reached when the next page would not be below totalPages, for example a
                    // current page of 2 with totalPages 2.25, since 3 is not below 2.25.
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GET_PAGE_ERROR, null))
                    isRequestingPage = false
                }
            } else {
                // No callback is called in this branch. The only trace is a warning written
                // through the log field when that field is set.
                log = this.log
                log?.w("getNextPage: " + InboxErrorMessage.INBOX_IS_REQUESTING_PAGE.errorMessage)?.let { log ->
                    log.writeLog()
                }
            }
        } catch (ex: Exception) {
            // Clears the flag for exceptions thrown while the request is set up, so that later
            // calls are not blocked.
            isRequestingPage = false
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, ex.localizedMessage))
        }
    }

    /**
     * Sets one status on several notifications at once, identified by their sending ids, in a
     * single PUT request.
     */
    fun massiveEditNotifications(context: Context, arrayListSendingIds: ArrayList<Int>, status: InboxStatus, callback: InboxBaseCallback?) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {

                    val request = InboxPushRequest(context)
                    request.setSendingIds(arrayListSendingIds)
                    // The status is sent as the enum's status value and not as the enum itself.
                    request.setStatus(status.status)

                    // BaseCallback delivers the raw response JSON, which is ignored. A success
                    // carries no data to the caller.
                    InboxClient().putInboxPush(request, object : BaseCallback() {
                        override fun onSuccess(json: JSONObject?) {
                            callback?.onSuccess()
                        }

                        override fun onFail(errorModel: ErrorModel) {
                            // Unauthorized: renew the token and retry once
                            if (errorModel.errorCode?.errorId == 401) {
                                generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                    override fun onSuccess(token: String) {
                                        CorePreferenceUtils.setAuthToken(context, token)
                                        // The retry sends the same request object with the same
                                        // ids and status.
                                        InboxClient().putInboxPush(request, object : BaseCallback() {
                                            override fun onSuccess(json: JSONObject?) {
                                                callback?.onSuccess()
                                            }

                                            override fun onFail(errorModel: ErrorModel) {
                                                // A failed retry passes the server's description
                                                // message on to the caller.
                                                callback?.onError(errorModel.errorCode.errorId, errorModel.errorMessage.errorMessage, errorModel.descriptionMessage)
                                            }
                                        })
                                    }

                                    override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                        callback?.onError(errorId, errorMessage, descriptionMessage)
                                    }
                                })
                            } else {
                                // Failures other than 401 are reported with a null description,
                                // unlike the failed retry above.
                                callback?.onError(errorModel.errorCode.errorId, errorModel.errorMessage.errorMessage, null)
                            }
                        }
                    })
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (ex: Exception) {
            // Exceptions thrown during setup are reported as INBOX_GENERAL_ERROR.
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MasiveiveEditNotifications: ${ex.localizedMessage}"))
        }

    }

    /**
     * Fetches one notification by its sending id. Using this instance's lastAccess, it may mark
     * the notification read before handing it on.
     */
    fun getInfoFromNotification(context: Context, sendingId: Int, callback: InboxNotificationsCallback?) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)

                    InboxClient().getInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                        override fun onSuccess(inboxNotification: InboxNotification?) {
                            try {
                                // Notifications sent before the last access count as read
                                inboxNotification?.let {
                                    if (it.sentAt != null && lastAccess != null) {
                                        // String compareTo compares character by character. The
                                        // result therefore matches time order only when both
                                        // strings use the same fixed-width format.
                                        if (it.sentAt!!.compareTo(lastAccess!!) < 0) {
                                            // Only the returned object is changed. Nothing is sent
                                            // to the server, and the notifications list in this
                                            // instance is not touched here.
                                            it.read = true
                                        }
                                    }
                                }
                                callback?.onSuccess(inboxNotification)
                            } catch (ex: Exception) {
                                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${ex.localizedMessage}"))
                            }
                        }

                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                            // Unauthorized: renew the token and retry once
                            if (errorId == 401) {
                                generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                    override fun onSuccess(token: String) {
                                        CorePreferenceUtils.setAuthToken(context, token)
                                        // The retried response gets the same read marking as the
                                        // first attempt, and its result goes to the caller without
                                        // another renewal.
                                        InboxClient().getInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                                            override fun onSuccess(inboxNotification: InboxNotification?) {
                                                try {
                                                    inboxNotification?.let {
                                                        if (it.sentAt != null && lastAccess != null) {
                                                            if (it.sentAt!!.compareTo(lastAccess!!) < 0) {
                                                                it.read = true
                                                            }
                                                        }
                                                    }
                                                    callback?.onSuccess(inboxNotification)
                                                } catch (ex: Exception) {
                                                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${ex.localizedMessage}"))
                                                }

                                            }

                                            override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                                callback?.onError(errorId, errorMessage, descriptionMessage)
                                            }
                                        })
                                    }

                                    override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                        callback?.onError(errorId, errorMessage, descriptionMessage)
                                    }
                                })
                            } else {
                                // Errors other than 401 are forwarded unchanged.
                                callback?.onError(errorId, errorMessage, descriptionMessage)
                            }

                        }
                    })
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (ex: Exception) {
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${ex.localizedMessage}"))
        }
    }

    /**
     * Sends a new status for one notification and returns the server's copy. That copy is marked
     * read locally under the same lastAccess rule as in getInfoFromNotification.
     */
    fun modifyStatusFromNotification(context: Context, sendingId: Int, status: InboxStatus, callback: InboxNotificationsCallback?) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)
                    // As in massiveEditNotifications, the enum's status value is what gets sent.
                    request.setStatus(status.status)

                    InboxClient().putInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                        override fun onSuccess(inboxNotification: InboxNotification?) {
                            try {
                                // Notifications sent before the last access count as read
                                inboxNotification?.let {
                                    if (it.sentAt != null && lastAccess != null) {
                                        if (it.sentAt!!.compareTo(lastAccess!!) < 0) {
                                            // This marking is applied whatever status was
                                            // requested, so a notification sent before lastAccess
                                            // comes back with read set to true after any status
                                            // change.
                                            it.read = true
                                        }
                                    }
                                }
                                callback?.onSuccess(inboxNotification)
                            } catch (ex: Exception) {
                                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${ex.localizedMessage}"))
                            }

                        }

                        override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                            // Unauthorized: renew the token and retry once
                            if (errorId == 401) {
                                generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                    override fun onSuccess(token: String) {
                                        CorePreferenceUtils.setAuthToken(context, token)
                                        // The retry resends the same sending id and status, then
                                        // applies the same read marking to its result.
                                        InboxClient().putInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                                            override fun onSuccess(inboxNotification: InboxNotification?) {
                                                try {
                                                    inboxNotification?.let {
                                                        if (it.sentAt != null && lastAccess != null) {
                                                            if (it.sentAt!!.compareTo(lastAccess!!) < 0) {
                                                                it.read = true
                                                            }
                                                        }
                                                    }
                                                    callback?.onSuccess(inboxNotification)
                                                } catch (ex: Exception) {
                                                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${ex.localizedMessage}"))
                                                }

                                            }

                                            override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                                callback?.onError(errorId, errorMessage, descriptionMessage)
                                            }
                                        })
                                    }

                                    override fun onError(errorId: Int, errorMessage: String?, descriptionMessage: String?) {
                                        callback?.onError(errorId, errorMessage, descriptionMessage)
                                    }
                                })
                            } else {
                                // Errors other than 401 are forwarded unchanged.
                                callback?.onError(errorId, errorMessage, descriptionMessage)
                            }

                        }
                    })
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (ex: Exception) {
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${ex.localizedMessage}"))
        }
    }

    /**
     * This block runs after every property initializer above only because it is placed last. The
     * key constants must be set before it reads them, so moving it higher would make it read them
     * before they are set.
     */
    init {
        // Each field is read only when its key exists. A missing key keeps the default of null or
        // 0.
        if (jsonObj.has(LAST_ACCESS)) {
            lastAccess = jsonObj.getString(LAST_ACCESS)
        }
        if (jsonObj.has(COUNT)) {
            count = jsonObj.getInt(COUNT)
        }
        if (jsonObj.has(PAGESIZE)) {
            pageSize = jsonObj.getInt(PAGESIZE)
        }
        if (jsonObj.has(PAGE)) {
            page = jsonObj.getInt(PAGE)
        }
        // Computed only after count and pageSize are read. For example, count 45 and pageSize 20
        // give 2.25, and a zero in either leaves 0.0.
        if (count != 0 && pageSize != 0) {
            totalPages = count.toDouble() / pageSize
        }

        if (jsonObj.has(NOTIFICATIONS)) {
            // The value may arrive as a real JSON array or as a string.
            var notifications = jsonObj.get(NOTIFICATIONS)
            var notificationsArray: JSONArray? = null

            when (notifications) {
                is String -> {
                    // A string that starts with '[' is parsed as a JSON array. Any other string
                    // becomes a one-element array that holds that string.
                    notificationsArray = if (notifications.toString().startsWith("[")) {
                        JSONArray(notifications)
                    } else {
                        JSONArray().put(notifications)
                    }
                }

                else -> {

                    // Any value that is not a string is cast to JSONArray. A value of another type
                    // throws ClassCastException, which leaves the constructor.
                    notificationsArray = notifications as JSONArray
                }
            }

            // The list is created whenever the key exists, so an empty array gives an empty list
            // and not null.
            this.notifications = ArrayList()
            val jsonLength = notificationsArray!!.length()
            for (i in 0 until jsonLength) {
                // Each notification is built with lastAccess. When the JSON has no lastAccess, no
                // notification is added, and the list stays empty even if the array had items.
                lastAccess?.let {
                    // The element is passed as whatever type the array holds, read with
                    // JSONArray's get.
                    val notification = InboxNotification(context, notificationsArray[i], it)
                    this.notifications?.add(notification)
                }
            }
        }
    }
}
