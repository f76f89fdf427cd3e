/*
 * Pairs each error condition with a fixed human-readable text, which is read through the
 * errorMessage property of the matching constant.
 */
package com.oblazo.android.commons.models

/**
 * Every ErrorCode name must exist here, because ErrorUtils looks messages up by name.
 * TOPICS_NOT_SUBSCRIBE has no ErrorCode.
 */
enum class ErrorMessage(val errorMessage: String?) {
    /**
     * errorMessage is typed nullable, but every constant here passes non-null text.
     */
    GENERAL_ERROR("general error"),
    APPKEY_BAD_REQUEST("AppKey null or empty"),
    API_SERVER_ERROR("server error"),
    API_PARAMETER_MISSING("parameter missing"),
    API_APPKEY_NOT_VALID("appKey not valid"),
    API_FORBIDDEN_REQUEST("forbidden request"),
    API_DEVICE_NOT_FOUND("not found"),
    API_TOPICS_ARE_INSERTED("topics are inserted"),
    TOPICS_NOT_SUBSCRIBE("not subscribe to topic"),
    BAD_REQUEST_SERVER_ERROR("bad request server error"),
    IN_APP_NOT_ENABLED("InApp is not enabled on V2 in this project"),
    PUSH_INITIALIZATION_ERROR("push initialization error"),
    PUSH_RECEPTION_ERROR("push reception error"),
    PUSH_TOPICS_ERROR("push topics error"),
    PUSH_DEVICE_ERROR("push device error"),
    PUSH_EVENT_ERROR("push event error"),
    INAPP_ERROR("inApp error"),
    INAPP_POPUP_ERROR("popup error"),
    INBOX_GET_ERROR("inbox get error"),
    INBOX_GET_PAGE_ERROR("inbox get page error"),
    /**
     * Appending new constants after this one leaves existing ordinal values unchanged, while
     * inserting them earlier shifts the ordinals that follow.
     */
    INBOX_GENERAL_ERROR("inbox error")
}
