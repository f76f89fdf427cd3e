package com.oblazo.android.push.utils

import com.oblazo.android.commons.utils.Validations

/**
 * Validaciones del módulo push
 */
object PushValidations {

    /**
     * Valida el formato de DeviceId
     */
    @JvmStatic
    fun isDeviceIdFormat(deviceId: String?): Boolean = Validations.isDeviceIdFormat(deviceId)
}
