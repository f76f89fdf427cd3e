package com.oblazo.android.push.models

/**
 * Códigos de error del módulo push. PushErrorMessage lista sus mensajes en el mismo orden.
 *
 * @property errorId Identificador numérico del error.
 */
enum class PushErrorCode(val errorId: Int) {
    PUSH_GENERAL_ERROR(1000),
    PUSH_INITIALIZATION_ERROR(1001),
    PUSH_TOPICS_ERROR(1400),
    PUSH_DEVICE_ERROR(1500),
    PUSH_FCM_REGISTRATION(1701),
    PUSH_FCM_GET_INSTANCE(1702),
    PUSH_TOKEN_ERROR(1703)
}
