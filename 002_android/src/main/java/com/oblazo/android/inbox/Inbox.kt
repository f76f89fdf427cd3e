/*
 * Turns one paged inbox response from the platform into an object that holds its notifications and
 * paging counters, and sends further inbox requests through InboxClient. The companion functions
 * start the flow: getInbox requests a page and stores its date and status filters in companion
 * state, and getNextPage on any Inbox instance later reuses those filters. Every request path
 * first checks InboxValidations.isValidFormatRequest and then CoreValidations.isExternalIdFormat
 * before it builds a request. Failures are not thrown to the caller; they are reported through the
 * callback's showError with an InboxErrorCode. A response goes to the handler or callback that is
 * passed to the client together with the request.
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

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Object to save notifications and all its attributes.
 *
 * Specifies for each notification the response attributes
 * received by the connection with the platform
 * 
 */
class Inbox {

    private val TAG = "[IND]Inbox"
    private var log: Log? = null
    private var listener: InboxAuthListener? = null
    private var json: JSONObject? = null

    private val LAST_ACCESS = "lastAccess"
    /**
     * The key comes from InboxNotification, so this parser and the notification model use the same
     * name for the notifications array.
     */
    private val NOTIFICATIONS = InboxNotification.NOTIFICATIONS
    private val COUNT = "count"
    private val PAGESIZE = "pageSize"
    private val PAGE = "numPage"

    var notifications: ArrayList<InboxNotification>? = null

    /**
     * get timestamp where dashboard first access is receive
     * @return lastAccess
     */
    /**
     * set timestamp where dashboard first access is receive
     * @param lastAccess
     */
    var lastAccess: String? = null

    /**
     * get the count's messages
     * @return count's messages
     */
    var count = 0

    /**
     * get the page size number
     * @return page size
     */
    var pageSize = 0

    /**
     * get the page number
     * @return page
     */
    var page = 0
    /**
     * Kept as a Double so that a partial last page counts: count 25 with pageSize 10 gives 2.5. It
     * stays 0.0 when either value is missing or zero, and then getNextPage rejects every page
     * number from 1 up.
     */
    var totalPages = 0.0

    /**
     * whether a next page request is in progress
     */
    var isRequestingPage = false

    /**
     * Each key is optional, and a missing key leaves the field at its default (null or 0). A key
     * that is present but has the wrong type makes getString or getInt throw a JSONException out
     * of the constructor.
     */
    constructor(context: Context, jsonObj: JSONObject) {
        var notificationsObj: JSONArray?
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
        // Without this guard, dividing by a zero pageSize would give Infinity or NaN instead of
        // leaving totalPages at 0.0.
        if (count != 0 && pageSize != 0) {
            totalPages = count.toDouble() / pageSize
        }
        if (jsonObj.has(NOTIFICATIONS)) {
            val notificationObj = jsonObj.get(NOTIFICATIONS)
            // The notifications value can arrive in three forms. A string that starts with "[" is
            // parsed as JSON array text. Any other string is wrapped as a one-element array.
            // Anything else is cast to JSONArray, so a JSONObject here throws ClassCastException.
            notificationsObj = if (notificationObj is String) {
                if (notificationObj.toString().startsWith("[")) {
                    JSONArray(notificationObj)
                } else {
                    JSONArray().put(notificationObj)
                }
            } else {
                notificationObj as JSONArray
            }
            // The list becomes non-null, though possibly empty, whenever the key is present, and
            // stays null when the key is absent.
            notifications = ArrayList()
            for (i in 0 until notificationsObj.length()) {
                // Each InboxNotification needs lastAccess. When the response had no lastAccess,
                // the loop adds nothing, so the list stays empty even if the array has entries.
                lastAccess?.let {
                    val notification = InboxNotification(context, notificationsObj[i], it)
                    notifications?.add(notification)
                }
            }
        }
    }

    /**
     * get next page  of messages
     * @param context
     * @param callback
     */
    fun getNextPage(context: Context, callback: InboxNextPageCallback?) {
        // Any exception from validation, request building or dispatch clears the in-progress flag
        // and is reported as INBOX_GENERAL_ERROR with its localized message.
        try {
            if (!isRequestingPage) {
                isRequestingPage = true
                // Worked example with totalPages 2.5: from page 0, 1 <= 2.5 passes; from page 1, 2
                // <= 2.5 passes; from page 2, 3 <= 2.5 fails and INBOX_GET_PAGE_ERROR is reported.
                if (page + 1 <= totalPages) {
                    if (InboxValidations.isValidFormatRequest(context)) {
                        if (CoreValidations.isExternalIdFormat(context)) {
                            // The next request asks for the page after the one this object holds,
                            // using the page size the platform returned.
                            val request = InboxPushRequest(context)
                            request.setPage(page + 1)
                            request.setPageSize(pageSize)
                            // These filters come from the companion object, so they are shared by
                            // every Inbox instance and hold the values of the last getInbox call.
                            myDateFrom?.let { request.setDateFrom(it) }
                            myDateTo?.let { request.setDateTo(it) }
                            myStatusList?.let { request.setAllStatus(it) }
                            val client = InboxClient()
                            // The handler receives this instance along with the callback and the
                            // request.
                            client.getInbox(request, getNextPageHandler(context, this, callback, request))
                        } else {
                            isRequestingPage = false
                            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                        }
                    } else {
                        isRequestingPage = false
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                    }
                } else {
                    // Here the error is reported before the flag is cleared. A callback that calls
                    // getNextPage again right away still sees a pending request and only gets a
                    // warning logged.
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GET_PAGE_ERROR, null))
                    isRequestingPage = false
                }
            } else {
                // A call made while a page request is pending does not reach the callback at all.
                log?.w("getNextPage: " + InboxErrorMessage.INBOX_IS_REQUESTING_PAGE.errorMessage)?.writeLog()
            }
        } catch (e: Exception) {
            isRequestingPage = false
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, e.localizedMessage))
        }
    }

    /**
     * Edit a group of notifications
     * @param arrayListSendingIds
     * @param status
     * @param callback
     */
    fun massiveEditNotifications(
        context: Context,
        arrayListSendingIds: ArrayList<Int>,
        status: InboxStatus,
        callback: InboxBaseCallback?
    ) {
        // All sending IDs and the single status value go out in one request. The list is passed on
        // as given, including when it is empty or holds duplicates.
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingIds(arrayListSendingIds)
                    request.setStatus(status.status)
                    // The callback is not called directly; it is wrapped in the handler together
                    // with the context and the request.
                    InboxClient().putInboxPush(request, massiveEditHandler(callback, context, request))
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (e: Exception) {
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MasiveiveEditNotifications: " + e.localizedMessage))
        }
    }

    /**
     * Get info from specific notification
     * @param sendingId
     * @param callback
     */
    fun getInfoFromNotification(
        context: Context,
        sendingId: Int,
        callback: InboxNotificationsCallback?
    ) {
        // This looks up one notification by its sending ID. Validation failures map to
        // INBOX_BAD_REQUEST or INBOX_EXTERNAL_ID_NO_REGISTERED, as on the other request paths.
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)
                    val client = InboxClient()
                    client.getInboxPushWithSendingId(
                        request,
                        infoFromNotificationHandler(context, callback, this, request)
                    )
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (e: Exception) {
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: " + e.localizedMessage))
        }
    }

    /**
     * Modify specific notification status
     * @param sendingId
     * @param status
     * @param callback
     */
    fun modifyStatusFromNotification(
        context: Context,
        sendingId: Int,
        status: InboxStatus,
        callback: InboxNotificationsCallback?
    ) {
        // This changes the status of a single notification. It sends status.status, the value
        // carried by the InboxStatus entry, rather than the enum itself.
        try {
            if (InboxValidations.isValidFormatRequest(context)) {
                if (CoreValidations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)
                    request.setStatus(status.status)
                    InboxClient().putInboxPushWithSendingId(
                        request,
                        modifyStatusHandler(context, callback, this, request)
                    )
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                }
            } else {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
            }
        } catch (e: Exception) {
            callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: " + e.localizedMessage))
        }
    }

    /**
     * The companion state is held once per process, so every Inbox instance reads and overwrites
     * the same filters.
     */
    companion object {
        // Filters of the last getInbox call, reused when requesting the next page
        private var myDateFrom: String? = null
        private var myDateTo: String? = null
        private var myStatusList: Array<InboxStatus>? = null

        /**
         * Get Auth Token
         * @param context
         * @param callback
         */
        fun generateAuthToken(context: Context, callback: InboxAuthenticationCallback?) {
            // The authentication body is the authConfig of the context when the context implements
            // InboxAuthListener; otherwise an empty JSONObject is sent. Unlike the other requests,
            // this one runs no format or external ID validation.
            try {
                var json = JSONObject()
                if (context is InboxAuthListener) {
                    json = (context as InboxAuthListener).authConfig
                }
                val request = InboxAuthenticationRequest(context)
                request.setJson(json)
                val client = InboxClient()
                // The callback goes straight to the client, with no handler wrapped around it.
                client.postInboxAuth(request, callback)
            } catch (e: Exception) {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "generateAuthToken: " + e.localizedMessage))
            }
        }

        /**
         * Get messages's count
         * @param context
         * @param callback
         */
        fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
            // The counters use their own request type, InboxCountersRequest, but pass through the
            // same two validations as the paged requests.
            try {
                if (InboxValidations.isValidFormatRequest(context)) {
                    if (CoreValidations.isExternalIdFormat(context)) {

                        val request = InboxCountersRequest(context)
                        val client = InboxClient()
                        client.getInboxCounter(request, messagesCountHandler(context, callback, request))
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                }
            } catch (e: Exception) {
                callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "MessagesCount: " + e.localizedMessage))
            }
        }

        /**
         * Get all messages from actual device
         * @param context
         * @param callback
         */
        fun getInbox(context: Context, callback: InboxCallback?) {
            // This requests page 0 with no page size, dates or statuses, so the stored filters are
            // cleared.
            getInbox(context, 0, null, null, null, null, callback)
        }

        /**
         * Get messages from actual device with params
         * @param context
         * @param page
         * @param pageSize
         * @param dateFrom
         * @param dateTo
         * @param statusList
         * @param callback
         */
        fun getInbox(
            context: Context, page: Int?, pageSize: Int?, dateFrom: String?, dateTo: String?,
            statusList: Array<InboxStatus>?, callback: InboxCallback?
        ) {
            try {
                // In webhook auth mode the context has to provide the auth config. The
                // RuntimeException thrown below is caught by this method's own catch and reaches
                // the callback as INBOX_GENERAL_ERROR, with the context's toString in the message.
                if (CorePreferenceUtils.getInboxAuthMode(context) == InboxAuthMode.WEBHOOK.mode) {
                    if (context !is InboxAuthListener) {
                        throw RuntimeException("$context must implement InboxAuthListener")
                    }
                }
                if (InboxValidations.isValidFormatRequest(context)) {
                    if (CoreValidations.isExternalIdFormat(context)) {
                        // The filters are stored only after both validations pass. A rejected call
                        // therefore leaves the previous call's filters in place for getNextPage.
                        val request = InboxPushRequest(context)
                        // A null page or pageSize is simply not set, so the request keeps whatever
                        // default InboxPushRequest has.
                        if (page != null) {
                            request.setPage(page)
                        }
                        if (pageSize != null) {
                            request.setPageSize(pageSize)
                        }
                        // Every filter of this call is stored, a null one too, so later
                        // getNextPage requests apply the same filters as this page.
                        myDateFrom = dateFrom
                        myDateTo = dateTo
                        myStatusList = statusList
                        if (dateFrom != null) {
                            request.setDateFrom(dateFrom)
                        }
                        if (dateTo != null) {
                            request.setDateTo(dateTo)
                        }
                        if (statusList != null) {
                            request.setAllStatus(statusList)
                        }

                        val client = InboxClient()
                        client.getInbox(request, getInboxHandler(context, callback, request))
                    } else {
                        callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED, null))
                    }
                } else {
                    callback?.showError(InboxErrorUtils.showError(InboxErrorCode.INBOX_BAD_REQUEST, null))
                }
            } catch (e: Exception) {
                // The message prefix tells this path apart from the other GENERAL_ERROR reports in
                // this class.
                callback?.showError(
                        InboxErrorUtils.showError(InboxErrorCode.INBOX_GENERAL_ERROR, "Messagenbox: " + e.localizedMessage))
            }
        }
    }
}
