/*
 * Recolors a bitmap: tintBitmap draws it onto a new bitmap of the same size through a filter that
 * paints every pixel one color but keeps its alpha, so only the shape remains.
 */
package com.oblazo.android.hms.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

/**
 * Class of methods to work with images
 */
object HMSImageUtils {

    /**
     * Tint a Bitmap
     */
    fun tintBitmap(bitmap: Bitmap, color: String?) : Bitmap? {
        val paint = Paint()
        // Color must be a form Color.parseColor accepts, such as "#FF0000"; otherwise it throws.
        paint.colorFilter = PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

}
