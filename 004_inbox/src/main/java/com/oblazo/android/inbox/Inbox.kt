/*
 * Inbox holds one page of inbox results parsed from a JSON response and exposes calls that count,
 * fetch, page through and change the status of notifications. Each call first checks the request
 * format and then the external id, reporting INBOX_BAD_REQUEST or INBOX_EXTERNAL_ID_NO_REGISTERED
 * on failure. Otherwise it builds a push or counters request and hands it to InboxClient together
 * with a callback built for that request. Companion entry points start a session; instances come
 * from parsed JSON. getNextPage reads the instance's page, pageSize and totalPages, plus the
 * filters that the companion stored from the latest getInbox call.
 */
package com.oblazo.android.inbox

import android.content.Context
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
import com.oblazo.android.inbox.models.InboxErrorCode
import com.oblazo.android.inbox.models.InboxErrorMessage
import com.oblazo.android.inbox.models.InboxNotification
import com.oblazo.android.inbox.models.InboxStatus
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor reads only the keys that are present, so any missing field keeps its default of
 * null or zero.
 */
class Inbox(context: Context, jsonObj: JSONObject){

    private val TAG: String = "[IND]Inbox"

    private var json: JSONObject? = null
    private var log: Log? = null
    private var listener: InboxAuthListener? = null

    /**
     * These are the JSON keys read in init; note that the current page is stored under "numPage".
     */
    private val LAST_ACCESS = "lastAccess"
    private val NOTIFICATIONS = InboxNotification.NOTIFICATIONS
    private val COUNT = "count"
    private val PAGESIZE = "pageSize"
    private val PAGE = "numPage"

    var notifications: ArrayList<InboxNotification>? = null
    var lastAccess: String? = null
    var count = 0
    var pageSize = 0
    var page = 0
    /**
     * This is a fractional page count that is never rounded. For example, count 25 with pageSize
     * 10 gives 2.5, and getNextPage compares page + 1 against it.
     */
    var totalPages = 0.0
    /**
     * This guards against overlapping next-page requests. getNextPage sets it before any check and
     * clears it on each of its own failure branches.
     */
    var isRequestingPage = false

    companion object {

        // Filters of the last getInbox request, reused when fetching the next page
        private var myDateFrom: String? = null
        private var myDateTo: String? = null
        private var myStatusList: Array<InboxStatus>? = null

        /**
         * If the context implements InboxAuthListener, the JSON from its getAuthConfig is posted;
         * otherwise an empty JSONObject is posted. Any exception is reported as
         * INBOX_GENERAL_ERROR. With a null callback, errors are silently dropped.
         */
        fun generateAuthToken(context: Context, callback: InboxAuthenticationCallback?) {
            try {
                var json: JSONObject? = JSONObject()
                if (context is InboxAuthListener) {
                    json = context.getAuthConfig()
                }
                val request = InboxAuthenticationRequest(context)
                request.setJson(json)

                InboxClient().postInboxAuth(request, callback)

            } catch (ex: Exception) {
                if (callback != null) {
                    callback.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "generateAuthToken: " + ex.localizedMessage))
                }
            }

        }


        /**
         * The format check runs before the external-id check, so a badly formed request reports
         * INBOX_BAD_REQUEST even when no external id is registered.
         */
        fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
            try {
                if (InboxValidations.isValidFormatRequest(context)) {
                    if (CoreValidations.isExternalIdFormat(context)) {
                        val request = InboxCountersRequest(context)
                        InboxClient().getInboxCounter(request, messagesCountCallback(context, callback, request))
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                }
            } catch (ex: Exception) {
                if (callback != null) {
                    callback.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MessagesCount: " + ex.localizedMessage))
                }
            }

        }

        /**
         * This requests page 0 with no page size or filters, so the request keeps its own default
         * page size. It also clears the stored filters that getNextPage would reuse.
         */
        fun getInbox(context: Context, callback: InboxCallback?) {
            getInbox(context, 0, null, null, null, null, callback)
        }

        /**
         * A null page or pageSize leaves the request's own value in place. Null date and status
         * filters are simply not sent.
         */
        fun getInbox(context: Context, page: Int?, pageSize: Int?, dateFrom: String?, dateTo: String?, statusList: Array<InboxStatus>?, callback: InboxCallback?) {
            try {
                // In WEBHOOK auth mode, the context must implement InboxAuthListener. The
                // exception thrown here is caught below and reported to the callback as
                // INBOX_GENERAL_ERROR rather than propagating.
                if (CorePreferenceUtils.getInboxAuthMode(context) == InboxAuthMode.WEBHOOK.mode && context !is InboxAuthListener) {
                    throw RuntimeException(context.toString() + " must implement InboxAuthListener")
                }
                if (InboxValidations.isValidFormatRequest(context)) {
                    if (CoreValidations.isExternalIdFormat(context)) {
                        val request = InboxPushRequest(context)
                        if (page != null) {
                            request.page = page
                        }
                        if (pageSize != null) {
                            request.pageSize = pageSize
                        }
                        // Every call records its filters, absent ones included, so getNextPage
                        // sends exactly the filters of the latest request.
                        myDateFrom = dateFrom
                        myDateTo = dateTo
                        myStatusList = statusList
                        if (dateFrom != null) {
                            request.dateFrom = dateFrom
                        }
                        if (dateTo != null) {
                            request.dateTo = dateTo
                        }
                        if (statusList != null) {
                            // The whole status array is applied to the request in one call.
                            request.setAllStatus(statusList)
                        }

                        InboxClient().getInbox(request, getInboxCallback(context, callback, request))
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                }
            } catch (ex: Exception) {
                if (callback != null) {
                    callback.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "Messagenbox: " + ex.localizedMessage))
                }
            }

        }
    }
    /**
     * JSONObject.getString and getInt throw if a present value has the wrong type. That exception
     * leaves the constructor uncaught.
     */
    init {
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
        // totalPages is computed only when both values are nonzero. With count 0 it stays 0.0, so
        // getNextPage on an empty inbox always reports INBOX_GET_PAGE_ERROR because 1 < 0.0 is
        // false.
        if (count != 0 && pageSize != 0) {
            totalPages = count.toDouble() / pageSize.toDouble()
        }
        // The notifications value may be a JSONArray or a String. A String starting with "[" is
        // parsed as an array; any other String is wrapped as a one-element array. Any other type
        // fails the cast, and the constructor throws.
        if (jsonObj.has(NOTIFICATIONS)) {
            var pushArray: JSONArray
            val obj = jsonObj.get(NOTIFICATIONS)
            if (obj is String) {
                if (obj.toString().startsWith("[")) {
                    pushArray = JSONArray(obj as String?)
                } else {
                    pushArray = JSONArray().put(obj)
                }
            } else {
                pushArray = obj as JSONArray
            }
            this.notifications = ArrayList<InboxNotification>()
            for (i in 0 until pushArray.length()) {
                // Notifications are built only when lastAccess was present, because each one
                // receives it. Without lastAccess the list exists but stays empty, even if the
                // array has entries.
                if (this.lastAccess!= null) {
                    val notification = InboxNotification(context, pushArray.get(i), this.lastAccess!!)
                    this.notifications?.add(notification)
                }
            }

        }

    }

    /**
     * This requests page + 1 with the same pageSize and the companion's stored filters. Because
     * those filters live in the companion, a later getInbox with different filters on any instance
     * changes what this instance's next page sends.
     */
    fun getNextPage(context: Context, callback: InboxNextPageCallback?) {
        try {
            // The flag is set before the checks. The sending path leaves it set while the request
            // is outstanding, and every rejection branch below resets it.
            if (!isRequestingPage) {
                isRequestingPage = true
                // Take count 25 and pageSize 10, which give totalPages 2.5. From page 0, 1 < 2.5
                // allows page 1. From page 1, 2 < 2.5 allows page 2. From page 2, 3 < 2.5 fails,
                // so pages 0 to 2 can be reached.
                if (page + 1 < totalPages) {
                    if (InboxValidations.isValidFormatRequest(context)) {
                        if (CoreValidations.isExternalIdFormat(context)) {
                            val request = InboxPushRequest(context)
                            request.page = page + 1
                            request.pageSize = pageSize
                            // Only filters that the last getInbox actually supplied are copied
                            // onto the request.
                            Inbox.myDateFrom?.let {
                                request.dateFrom = it
                            }
                            Inbox.myDateTo?.let {
                                request.dateTo = it
                            }
                            Inbox.myStatusList?.let {
                                request.setAllStatus(it)
                            }

                            // This instance is passed to the callback builder along with the
                            // request.
                            InboxClient().getInbox(request, getNextPageCallback(context, this, callback, request))

                        } else {
                            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                            isRequestingPage = false
                        }
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                        isRequestingPage = false
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GET_PAGE_ERROR, null))
                    isRequestingPage = false
                }
            } else {
                // A call made while a page request is pending does not invoke the callback. It
                // only logs a warning, and only if log is set.
                log?.w("getNextPage: " + InboxErrorMessage.INBOX_IS_REQUESTING_PAGE.errorMessage)?.writeLog()
            }
        } catch (ex: Exception) {
            if (callback != null) {
                callback.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, ex.localizedMessage))
            }
        }

    }


    /**
     * One status is applied to every sending id in the list in a single PUT request. The list is
     * sent as given, including when it is empty.
     */
    fun massiveEditNotifications(context: Context, arrayListSendingIds: ArrayList<Int>, status: InboxStatus, callback: InboxBaseCallback?) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingIds(arrayListSendingIds)
                    request.setStatus(status.status)

                    InboxClient().putInboxPush(request, massiveEditCallback(callback, context, request))

                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (ex: Exception) {
            if (callback != null) {
                callback.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MasiveiveEditNotifications: " + ex.localizedMessage))
            }
        }

    }

    /**
     * This fetches a single notification by its sending id. This instance is handed to the
     * callback builder along with the request.
     */
    fun getInfoFromNotification(context: Context, sendingId: Int, callback: InboxNotificationsCallback?) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)

                    InboxClient().getInboxPushWithSendingId(request, infoFromNotificationCallback(context, callback, this, request))

                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (ex: Exception) {
            if (callback != null) {
                callback.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: " + ex.localizedMessage))
            }
        }

    }


    /**
     * This changes the status of a single notification by sending id via a PUT request. The error
     * handling matches the other calls: validation failures first, then any exception reported as
     * INBOX_GENERAL_ERROR.
     */
    fun modifyStatusFromNotification(context: Context, sendingId: Int, status: InboxStatus, callback: InboxNotificationsCallback?) {
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)
                    request.setStatus(status.status)

                    InboxClient().putInboxPushWithSendingId(request, modifyStatusCallback(context, callback, this, request))

                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (ex: Exception) {
            if (callback != null) {
                callback.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: " + ex.localizedMessage))
            }
        }

    }

}
