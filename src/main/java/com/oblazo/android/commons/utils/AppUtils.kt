/*
 * Reads this app's own manifest entry through PackageManager with GET_META_DATA and returns either
 * the meta-data Bundle or the whole ApplicationInfo. A failed lookup is logged under
 * ErrorCode.GENERAL_ERROR and becomes a null result instead of an exception.
 */
package com.oblazo.android.commons.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle

import com.oblazo.android.commons.models.ErrorCode

/**
 * Utility class to get application metada
 *
 * @property TAG String Tag
 */
object AppUtils {
    private const val TAG: String = "[IND]AppUtils"

    /**
     * Obtain the metadata of the manifest
     * @param context Context instance
     * @return Bundle
     */
    fun getAppMetada(context: Context): Bundle? {
        val log = Log(TAG, context)
        var applicationInfo: Bundle? = null
        try {
            // context.packageName is the caller's own package, so the lookup targets this app.
            // GET_META_DATA is needed, or the metaData field is left unfilled.
            val info: ApplicationInfo =
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares no meta-data entries, so a null return
            // from this method does not always mean an error.
            applicationInfo = info.metaData
        } catch (ex: PackageManager.NameNotFoundException) {
            log.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR.errorId, ex.localizedMessage)).writeLog()
        } catch (ex: NullPointerException) {
            log.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR.errorId, ex.localizedMessage)).writeLog()
        }
        return applicationInfo
    }

    /**
     * Obtain the application info of the manifest
     * @param context Context instance
     * @return ApplicationInfo
     */
    fun getAppInfo(context: Context): ApplicationInfo? {
        val log = Log(TAG, context)
        var applicationInfo: ApplicationInfo? = null
        try {
            // Runs the same lookup as getAppMetada. Callers that need both the Bundle and other
            // fields can read metaData from this result.
            applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (ex: PackageManager.NameNotFoundException) {
            log.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR.errorId, ex.localizedMessage)).writeLog()
        } catch (ex: NullPointerException) {
            log.e(ErrorUtils.showError(ErrorCode.GENERAL_ERROR.errorId, ex.localizedMessage)).writeLog()
        }
        return applicationInfo
    }
}
