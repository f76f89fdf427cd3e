package com.oblazo.android.inbox.models

/**
 * Inbox error messages, in the order of InboxErrorCode
 * @property errorMessage readable text of the error
 */
enum class InboxErrorMessage(val errorMessage: String?) {
    INBOX_GENERAL_ERROR("inbox error"),
    INBOX_BAD_REQUEST("AppKey or DeviceId are null or empty"),
    INBOX_EXTERNAL_ID_NO_REGISTERED("externalId is not registered: call logIn first"),
    INBOX_GET_PAGE_ERROR("there is no next page"),
    INBOX_IS_REQUESTING_PAGE("a page is already being requested")
}
