package com.oblazo.android.push.models

/**
 * Mensajes de error del módulo push, en el orden de PushErrorCode.
 *
 * @property errorMessage Texto legible del error.
 */
enum class PushErrorMessage(val errorMessage: String) {
    PUSH_GENERAL_ERROR("push error"),
    PUSH_INITIALIZATION_ERROR("push initialization error"),
    PUSH_TOPICS_ERROR("push topics error"),
    PUSH_DEVICE_ERROR("push device error"),
    PUSH_FCM_REGISTRATION("Fetching FCM registration token failed"),
    PUSH_FCM_GET_INSTANCE("FCM instance not available"),
    PUSH_TOKEN_ERROR("push token error")
}
