package com.oblazo.android.hms.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

/**
 * Image helpers
 */
object HMSImageUtils {
    /**
     * Tints an image.
     *
     * @param bitmap the image to be tinted
     * @param color the new color of the image
     * @return the tinted image (bitmap)
     */
    fun tintBitmap(bitmap: Bitmap, color: String?): Bitmap? {
        // Tints by replacing the colour of every non-transparent pixel while keeping its alpha, so
        // the image's shape survives. Color.parseColor throws IllegalArgumentException for an
        // unrecognised colour string.
        val paint = Paint()
        paint.colorFilter = PorterDuffColorFilter(
            Color.parseColor(color), PorterDuff.Mode.SRC_IN
        )
        // A new ARGB_8888 bitmap is drawn into, so transparency is kept and the input bitmap is
        // left unchanged.
        val textureBitmap = Bitmap.createBitmap(
            bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(textureBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return textureBitmap
    }
}
