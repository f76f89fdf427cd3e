/*
 * Sizes in-app pop-up web views against the system display, and reads or sets the dismiss-forever
 * state of an InApp in the local database. The sizing methods read screen pixels on each call,
 * while each database method opens its own InAppDatabase, uses mInAppDao and closes it before
 * returning.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp

/**
 * Utility class with constants and methods for inapp pop-up.
 */
object PopUpUtils {

    /**
     * Durations in milliseconds: ONE_WEEK is 7 days and ONE_MONTH is exactly four weeks (28 days).
     */
    const val ONE_WEEK: Long = 604800000L
    const val ONE_MONTH: Long = 2419200000L

    //Resize AMP Webview
    fun scalePopUp(widthWebview: Float, heightWebview: Float): Double {
        val screenXPopUpMargin = 1.0
        val screenYPopUpMargin = 1.0
        val deviceWidth =
            Resources.getSystem().displayMetrics.widthPixels.toDouble()
        val deviceHeight =
            Resources.getSystem().displayMetrics.heightPixels.toDouble()
        var widthPopUp = widthWebview.toDouble()
        var ratioX = if (widthPopUp > deviceWidth) {
            deviceWidth / widthWebview
        } else {
            screenXPopUpMargin
        }
        var expectHeight: Double
        var ratioY = if (heightWebview.also { expectHeight = it.toDouble() } > deviceHeight) {
            deviceHeight / expectHeight
        } else {
            screenYPopUpMargin
        }
        var newRatio = ratioY
        // Equal ratios are returned as they are; otherwise the smaller ratio is taken and cut by a
        // further 10%. On a 1080x1920 screen, a 1200x800 view gives ratioX 0.9 and ratioY 1.0, so
        // the result is 0.81, while 800x800 gives 1.0.
        if (ratioY != ratioX) {
            if (ratioX < ratioY) {
                ratioY = ratioX
            }
            newRatio = ratioY * 0.9
        } else {
            newRatio = ratioX
        }
        return newRatio
    }

    //Full screen upscale Webview
    fun fullScreenResize(widthWebview: Int, heightWebview: Int): DoubleArray? {
        val deviceScreenWidth =
            Resources.getSystem().displayMetrics.widthPixels * 0.90
        val deviceScreenHeight =
            Resources.getSystem().displayMetrics.heightPixels * 0.90
        val xSpace = deviceScreenWidth - widthWebview.toDouble()
        val ySpace = deviceScreenHeight - heightWebview.toDouble()
        val space: Double
        // When the view fits both ways, the smaller spare space is added to width and height
        // alike, keeping both within 90%. For a 900x1800 bound, a 600x800 view gives spaces 300
        // and 1000, so the result is 900x1100; otherwise the bound itself is returned.
        return if (xSpace >= 0 && ySpace >= 0) {
            space = if (xSpace > ySpace) {
                ySpace
            } else {
                xSpace
            }
            doubleArrayOf(widthWebview.toDouble() + space, heightWebview.toDouble() + space)
        } else {
            doubleArrayOf(deviceScreenWidth, deviceScreenHeight)
        }
    }

    /**
     * Change dp to px.
     */
    fun changeToDP(context: Context, dip: Float): Float {
        // applyDimension multiplies dip by the display density, so the result is in pixels; 10 at
        // density 2.0 gives 20.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            context.resources.displayMetrics
        )
    }

    /**
     * This method is used to know if you have set a dismiss forever in the InApp
     *
     * @param context
     * @param inApp   inApp to dismiss forever
     * @return True/false
     */
    @Deprecated("Use ShowInAppUtils.inAppValidations")
    fun isInAppDismissForever(context: Context, inApp : InApp): Boolean {

        var wasDismissed = false

        val realm =  InAppDatabase(context).open()
        val dbInApp = realm.mInAppDao?.searchInApp(inApp.schema.code)

        if (dbInApp != null) {
            // True only when a stored record exists with both the dismissForever property and the
            // wasDismissed flag; a missing record or a null DAO leaves false.
            if(dbInApp.properties.dismissForever && dbInApp.inAppShow.wasDismissed){
                wasDismissed = true
            }
        }
        realm.close()

        return wasDismissed
    }


    /**
     * This method marks the InApp as dismissed and stores it when the user chooses: "do not show again"
     *
     * @param context
     */
    fun addNewInAppToDismissForever(context: Context, inApp : InApp) {
        val realm = InAppDatabase(context).open()

        // Mutates the caller's InApp, so the passed object reads as dismissed even if the DAO is
        // null and nothing is stored.
        inApp.inAppShow.wasDismissed = true
        realm.mInAppDao?.updateInAppField(inApp)
        realm.close()
    }
}
