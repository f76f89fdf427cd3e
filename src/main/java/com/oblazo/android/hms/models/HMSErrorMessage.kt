package com.oblazo.android.hms.models

/**
 * Mensajes de error del módulo HMS, en el orden de HMSErrorCode.
 * @property errorMessage Texto legible del error.
 */
enum class HMSErrorMessage(val errorMessage: String) {
    PUSH_RECEPTION_ERROR("push reception error"),
    PUSH_FCM_REGISTRATION("HMS token registration error"),
    PUSH_FCM_GET_INSTANCE("HMS instance not available")
}
