package com.oblazo.android.inbox.models

/**
 * Inbox error codes, in the same order as InboxErrorMessage (messages are looked up by ordinal);
 * the general error comes first, the fallback for an unknown id.
 * @property errorId number of the error
 */
enum class InboxErrorCode(val errorId: Int?) {
    INBOX_GENERAL_ERROR(3600),
    INBOX_BAD_REQUEST(3400),
    INBOX_EXTERNAL_ID_NO_REGISTERED(3401),
    INBOX_GET_PAGE_ERROR(3011),
    INBOX_IS_REQUESTING_PAGE(3012)
}
