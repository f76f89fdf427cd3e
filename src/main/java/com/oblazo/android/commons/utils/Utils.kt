package com.oblazo.android.commons.utils

import android.content.Context
import android.util.DisplayMetrics

import java.util.Calendar

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Utilities for sdk
 *
 */
object Utils {



    /**
     * Check if te service exceed or not
     * @param context Context instance
     * @return Boolean
     */

    fun isServiceTimestampExceed(context: Context): Boolean {
        return CorePreferenceUtils.getServiceTimeStamp(context) == 0L || CorePreferenceUtils.getServiceTimeStamp(context) <= Calendar.getInstance().timeInMillis
    }

    /**
     * Set service timestamp
     * @param context Context instance
     */
    fun setServiceTimeStamp(context: Context){
        CorePreferenceUtils.setServiceTimeStamp(context, (Calendar.getInstance().timeInMillis + (CorePreferenceUtils.getServiceSyncTime(context) * 60L * 60 * 1000)))
    }

    /**
     * Obtain the timestamp of the date 1 week later
     * @return Long
     */
    fun getPutRequestTimeStamp():Long{
        return Calendar.getInstance().timeInMillis + (7 * 24 * 60 * 60 * 1000)
    }


    /**
     * Verify if implemented Class
     */
    fun isImplementedClass(className: String): Class<*>? {
        var result: Class<*>?
        try {
            result = Class.forName(className)
        } catch (ex: ClassNotFoundException) {
            result = null
        }
        return result
    }
    fun isImplementedKotlinClass(className: String): KClass<*>? {
        var result: KClass<*>?
        try {
            result = Reflection.getOrCreateKotlinClass(Class.forName(className))
        } catch (ex: ClassNotFoundException) {
            result = null
        }
        return result
    }

    /**
     * Verify if context inflated  on a tablet device.
     * @param context Context
     * @return Boolean true in case de inflated context is in a tablet, false in all other cases
     */
    fun isTablet(context: Context):Boolean{
        var isTablet = false

        var displayMetrics: DisplayMetrics? = context.resources.displayMetrics
        isTablet = displayMetrics?.let {
            val yInches = (it.heightPixels / it.ydpi).toDouble()
            val xInches = (it.widthPixels / it.xdpi).toDouble()

            val diagonalInches = Math.sqrt(Math.pow(xInches, 2.0) + Math.pow(yInches, 2.0))
            if (diagonalInches>=7.0) {
                //Device is a 7" tablet
                true
            }
            else {
                false
            }
        }?: false

        return isTablet
    }
}
