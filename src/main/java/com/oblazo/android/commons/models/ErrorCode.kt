package com.oblazo.android.commons.models

/**
 * List of the SDK errors.
 * @property errorId [Int] Identifier of error.
 */
enum class ErrorCode(val errorId:Int) {
    GENERAL_ERROR(600), //General error
    APPKEY_BAD_REQUEST(601), // AppKey null or empty.
    BAD_REQUEST_SERVER_ERROR(602), // The server refused the request.

    /**
     * API ids equal the HTTP status they come from. ErrorUtils.apiError matches 400, 401, 403, 404
     * and 409 exactly, and maps every 5xx status to 500.
     */
    API_SERVER_ERROR(500),  // Server error.
    API_PARAMETER_MISSING(400), // Missing parameter.
    API_APPKEY_NOT_VALID(401),  // appKey token not valid.
    API_FORBIDDEN_REQUEST(403), // Request is not accessible.
    API_DEVICE_NOT_FOUND(404),  // Device is not found.
    API_TOPICS_ARE_INSERTED(409),   // Topics are already inserted.

    /**
     * Each push id is the lower bound of a range in ErrorUtils.pushError, so 1250 maps to
     * PUSH_RECEPTION_ERROR.
     */
    PUSH_INITIALIZATION_ERROR(1000),    // Errors found on the push initialization.
    PUSH_RECEPTION_ERROR(1200),         // Errors found on receiving the push notification
    PUSH_TOPICS_ERROR(1400),            // Errors found on making a call to set topics.
    PUSH_DEVICE_ERROR(1500),            // Errors found on getting the device data.
    PUSH_EVENT_ERROR(1600),             // Errors found on sending push notification event.


    INAPP_ERROR(2000),  // General errors of the inapp module.
    INAPP_POPUP_ERROR(2200), // Errors found on displaying an inapp.
    IN_APP_NOT_ENABLED(2100), // InApp is not enabled for the project.

    INBOX_GET_ERROR(3001), // Error of get from Inbox.
    INBOX_GET_PAGE_ERROR(3011), // Error on get Inbox page.

    INBOX_GENERAL_ERROR(3600)  // General errors of the inbox module.
}
