package com.oblazo.android.commons.utils

import android.content.Context
import kotlin.jvm.JvmStatic

object Validations {

    const val TAG = "[IND]Validations"


    /**
     * Valida el formato de DeviceId
     */
    @JvmStatic
    fun isDeviceIdFormat(deviceId: String?): Boolean {
        // The literal text "null" counts as missing, like null or blank. At least 8 characters are
        // required, so "1234567" fails.
        return !(null == deviceId || deviceId.isBlank() || deviceId == "null") && deviceId.length >= 8
    }

    /**
     * Valida el formato de AppKey
     */
    @JvmStatic
    fun isAppKeyFormat(context: Context): Boolean {
        val appKey = PreferenceUtils.getAppKey(context);
        // Same missing-value rule as the device id, but the minimum length here is 4 characters.
        return !(null == appKey || appKey.isBlank() || appKey == "null") && appKey!!.length >= 4
    }

    /**
     * Valida el formato de ExternalId
     */
    @JvmStatic
    fun isExternalIdFormat(context: Context): Boolean {
        val externalId = PreferenceUtils.getExternalId(context);
        return !(null == externalId || externalId.isBlank() || externalId == "null") && externalId!!.length >= 8
    }

    /**
     * Valida el formato para poder hacer un request
     */
    fun isValidFormatRequest(context: Context): Boolean {
        // crear Log
        val logger = Log(TAG)

        // Both checks always run, with no early return, so every missing value is logged before
        // false is returned.
        var isValidFormatRequest = true

        // obtiene datos
        val deviceId: String? = PreferenceUtils.getDeviceId(context)

        // valida
        if (!isAppKeyFormat(context)) {
            logger.w("appKey is null or empty").writeLog()
            isValidFormatRequest = false
        }
        if (!isDeviceIdFormat(deviceId)) {
            logger.w("deviceId is null or empty").writeLog()
            isValidFormatRequest = false
        }

        return isValidFormatRequest
    }

    /**
     * Valida el formato para poder hacer un request con ExternalId
     */
    fun isValidFormatWithExternalIdRequest(context: Context): Boolean {
        // crear Log
        val logger = Log(TAG)

        // Starts from the app key and device id result. The external id check can only turn it
        // false, never true.
        var isValidFormatRequest = isValidFormatRequest(context)

        // valida
        if (!isExternalIdFormat(context)) {
            logger.w("externalId is null or empty").writeLog()
            isValidFormatRequest = false
        }
        return isValidFormatRequest
    }
}
