package com.oblazo.android.inbox.Utils

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

object InboxValidations {

    /**
     * Checks that the device id is set, is not the text "null" and has at least 8 characters.
     */
    @JvmStatic
    fun isDeviceIdFormat(deviceId: String?) =
        deviceId != null && deviceId.isNotBlank() && deviceId != "null" && deviceId.length >= 8

    /**
     * Checks that the app key and the device id stored for the request are valid.
     * @param context Context to be used
     */
    fun isValidFormatRequest(context: Context): Boolean {
        val log = Log("[IND]Validations")
        var isCorrent = true
        val deviceId = CorePreferenceUtils.getDeviceId(context)
        // Both checks always run, so every failing field logs its own warning before the result is
        // returned.
        if (!CoreValidations.isAppKeyFormat(context)) {
            isCorrent = false
            log.w("appKey is null or empty").writeLog()
        }

        // For example, "abc1234" has 7 characters and fails, and the literal text "null" is
        // rejected as well.
        if (!isDeviceIdFormat(deviceId)) {
            isCorrent = false
            log.w("deviceId is null or empty").writeLog()
        }
        return isCorrent
    }
}
