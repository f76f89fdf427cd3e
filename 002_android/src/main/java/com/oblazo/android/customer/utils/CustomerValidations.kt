/*
 * Decides whether a customer request can be built from stored settings: the appKey must pass
 * CoreValidations and, unless push is disabled, the stored deviceId must pass isDeviceIdFormat.
 */
package com.oblazo.android.customer.utils

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

internal object CustomerValidations {

    fun isValidFormatRequest(context: Context): Boolean {
        val log = Log("[IND]Validations")
        // There is no early return, so the deviceId is still checked after a bad appKey.
        var isValid = true
        val validAppKey = CoreValidations.isAppKeyFormat(context)
        if (!validAppKey) {
            isValid = false
            log
                    .w("appKey is null or empty")
                    .writeLog()
        }

        val disablePush = CorePreferenceUtils.isPushDisabled(context)
        //Si el usuario tiene el push deshabilitado, no se deshabilita el servicio de customer
        //y no se requiere el deviceId
        if (!disablePush) {
            val deviceId = CorePreferenceUtils.getDeviceId(context)
            val validDeviceId = isDeviceIdFormat(deviceId)
            if (!validDeviceId) isValid = false
        }

        return isValid
    }

    fun isDeviceIdFormat(deviceId: String?): Boolean {
        // Rejects null, blank, the literal text "null" and anything under 8 characters: "abcd1234"
        // passes, "abcd123" fails.
        return if (deviceId == null || deviceId.isBlank() || deviceId == "null" || deviceId.length < 8) {
            false
        } else {
            true
        }
    }
}
