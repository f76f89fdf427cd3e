/*
 * Checks the app key format through CoreValidations, logging a warning and returning false when it
 * fails, and returning true otherwise.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

object InAppValidations {

    fun isValidFormatRequest(context: Context): Boolean {
        var valid = true
        var log = Log("[IND]Validations")
        if (!CoreValidations.isAppKeyFormat(context)) {
            valid = false
            log.w("appKey is null or empty").writeLog()
        }
        return valid
    }
}
