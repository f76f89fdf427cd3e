/*
 * Error kinds, each carrying a numeric errorId grouped by area: push from 1000, in-app from 2000,
 * inbox from 3001.
 */
package com.oblazo.commons.models

enum class ErrorCode(val errorId: Int) {

    GENERAL_ERROR(600),

    /**
     * API IDs reuse HTTP status numbers, such as 404 for a missing device.
     */
    API_SERVER_ERROR(500),
    API_PARAMETER_MISSING(400),
    API_APPKEY_NOT_VALID(401),
    API_FORBIDDEN_REQUEST(403),
    API_DEVICE_NOT_FOUND(404),
    API_TOPICS_ARE_INSERTED(409),

    PUSH_INITIALIZATION_ERROR(1000),
    PUSH_RECEPTION_ERROR(1200),
    PUSH_TOPICS_ERROR(1400),
    PUSH_DEVICE_ERROR(1500),
    PUSH_EVENT_ERROR(1600),

    INAPP_ERROR(2000),
    INAPP_POPUP_ERROR(2200),

    INBOX_GET_ERROR(3001),
    INBOX_GET_PAGE_ERROR(3011),
    INBOX_GENERAL_ERROR(3600),

}
