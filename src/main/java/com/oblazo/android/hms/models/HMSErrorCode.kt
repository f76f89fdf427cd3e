package com.oblazo.android.hms.models

/**
 * Códigos de error del módulo HMS, en el mismo orden que HMSErrorMessage.
 * @property errorId Identificador numérico del error.
 */
enum class HMSErrorCode(val errorId: Int) {
    PUSH_RECEPTION_ERROR(1200),
    PUSH_FCM_REGISTRATION(17101),
    PUSH_FCM_GET_INSTANCE(17102)
}
