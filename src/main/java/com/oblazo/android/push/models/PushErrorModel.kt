package com.oblazo.android.push.models

/**
 * Modelo que presenta un mensaje de error para push con un codigo y categoría.
 *
 * @property errorCode: Código del error ocurrido.
 * @property errorMessage: Código que identifica la categoría del error de push.
 * @property descriptionMessage: Mensaje completo del error ocurrido.
 */
data class PushErrorModel(
    val errorCode: PushErrorCode,
    val errorMessage: PushErrorMessage,
    val descriptionMessage: String?
)
