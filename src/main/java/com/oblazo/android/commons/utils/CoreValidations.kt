package com.oblazo.android.commons.utils

import android.content.Context
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat

object CoreValidations {
    const val TAG: String = "[IND]Validations"

    /**
     * Validate AppKey
     * @param context instance
     * @return Boolean
     */
    @JvmStatic
    fun isAppKeyFormat(context: Context): Boolean {
        val appKey = CorePreferenceUtils.getAppKey(context)
        return !(appKey == null || appKey.isBlank() || appKey == "null" || appKey.length < 4)
    }

    /**
     * Validate ExternalId
     * @param context instance
     * @return Boolean
     */
    @JvmStatic
    fun isExternalIdFormat(context: Context): Boolean {
        val externalId = CorePreferenceUtils.getExternalId(context)
        return !(externalId == null || externalId.isBlank() || externalId == "null" || externalId.length < 8)
    }

    fun isValidated(value: String?): Boolean {
        value ?: return false
        if (TextUtils.isEmpty(value) || value == "null") {
            return false
        }
        return true
    }

    /**
     * Whether the user lets this app post notifications
     * @param context instance
     * @return Boolean
     */
    @JvmStatic
    fun canReceiveNotifications(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
