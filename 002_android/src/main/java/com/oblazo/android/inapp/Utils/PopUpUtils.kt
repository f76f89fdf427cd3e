package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp

/**
 * In-App popup Utils
 *
 */
object PopUpUtils {
    const val ONE_WEEK = 1000L * 60 * 60 * 24 * 7
    /**
     * This is 28 days, not a calendar month: 2,419,200,000 ms.
     */
    const val ONE_MONTH = 1000L * 60 * 60 * 24 * 28

    /**
     * Method that calculate the scale of the popup depending on the screen size.
     *
     * @param widthWebview [Float] the inApp width
     * @param heightWebview [Float] the inApp height
     *
     * @return [Double] scale
     */
    fun scalePopUp(widthWebview: Float, heightWebview: Float): Double {
        // System metrics give the whole display in pixels, independent of any window or context.
        val displayWidth = Resources.getSystem().displayMetrics.widthPixels.toDouble()
        val displayHeight = Resources.getSystem().displayMetrics.heightPixels.toDouble()
        var widthScale = 1.0
        var heightScale = 1.0
        // Scales only shrink, never exceed 1.0. When the two differ, the smaller one is cut a
        // further 10%. Example: display 1080x1920, webview 1200x1000 gives width 0.9 and height
        // 1.0, so width becomes 0.81.
        if (widthWebview > displayWidth) widthScale = displayWidth / widthWebview
        if (heightWebview > displayHeight) heightScale = displayHeight / heightWebview
        if (widthScale != heightScale) {
            if (widthScale < heightScale) widthScale *= 0.9
            else heightScale *= 0.9
        }
        return if (heightScale < widthScale) heightScale
        else widthScale
    }

    /**
     * Method that resizes the popup to fit within 90% of the screen.
     *
     * @param widthWebview [Int] the inApp width
     * @param heightWebview [Int] the inApp height
     *
     * @return [DoubleArray] [0]=> width, [1]=> height
     */
    fun fullScreenResize(widthWebview: Int, heightWebview: Int): DoubleArray? {
        val maxWidth = Resources.getSystem().displayMetrics.widthPixels
        val maxHeight = Resources.getSystem().displayMetrics.heightPixels

        val maxWidthPct = maxWidth * .9
        val maxHeightPct = maxHeight * .9

        val heightDiff = maxHeightPct - heightWebview
        val widthDiff = maxWidthPct - widthWebview

        // If either side exceeds 90% of the screen, the full 90% box is returned and the aspect
        // ratio is lost.
        if (widthDiff < 0 || heightDiff < 0) {
            return doubleArrayOf(maxWidthPct, maxHeightPct)
        }
        // Both sides grow by the same pixel amount, the smaller gap, so the ratio is not kept.
        // Example: 90% box 900x1800, webview 300x600 gives gaps 600/1200, so the result is
        // 900x1200.
        return when {
            widthDiff > heightDiff -> {
                doubleArrayOf(widthWebview + heightDiff, heightWebview + heightDiff)
            }
            else -> {
                doubleArrayOf(widthWebview + widthDiff, heightWebview + widthDiff)
            }
        }
    }

    /**
     * Method that converts [dip] to pixels
     */
    fun changeToDP(context: Context, dip: Float): Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip, context.resources.displayMetrics
        )

    /**
     * Check that the inApp was dismissed forever
     *
     * @return [Boolean]
     */
    @Deprecated(message = "Use ShowInAppUtils.inAppValidations")
    fun isInAppDismissForever(context: Context, inApp: InApp): Boolean {
        val db = InAppDatabase(context).open()

        val inAppBBDD = db.mInAppDao?.searchInApp(inApp.schema.code)

        // Both the dismissForever property and the stored wasDismissed flag must be set. A missing
        // record counts as not dismissed.
        if (inAppBBDD != null && inAppBBDD.properties.dismissForever && inAppBBDD.inAppShow.wasDismissed) {
            db.close()
            return true
        }
        db.close()
        return false


    }

    fun addNewInAppToDismissForever(context: Context, inApp: InApp) {
        val db = InAppDatabase(context).open()

        // The caller's InApp is mutated before it is written.
        inApp.inAppShow.wasDismissed = true
        db.mInAppDao?.updateInAppField(inApp)

        db.close()
    }
}
