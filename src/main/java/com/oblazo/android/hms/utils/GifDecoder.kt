package com.oblazo.android.hms.utils

import android.graphics.Bitmap
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import java.io.InputStream

/**
 * Decodes the frames of a GIF for the push notifications; the decoding is Glide's gifdecoder.
 */
class GifDecoder {

    private val decoder = StandardGifDecoder(object : com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        override fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)
        override fun release(bitmap: Bitmap) = Unit
        override fun obtainByteArray(size: Int) = ByteArray(size)
        override fun release(bytes: ByteArray) = Unit
        override fun obtainIntArray(size: Int) = IntArray(size)
        override fun release(array: IntArray) = Unit
    })

    /** Number of frames read. */
    val frameCount: Int get() = decoder.frameCount

    /** The current frame (advance() moves to the next one); throws when it could not be decoded. */
    val nextFrame: Bitmap get() = checkNotNull(decoder.nextFrame)

    /**
     * Reads a GIF from [input]; [contentLength] is a size hint (0 when unknown).
     * @return the decoder status (0 when read whole)
     */
    fun read(input: InputStream?, contentLength: Int): Int = decoder.read(input, contentLength)

    fun advance() = decoder.advance()
}
