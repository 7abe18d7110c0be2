/*
 * Checks that a file decodes as an image, then passes it to Util.saveBitmapToFile with 80.
 */
package com.beldevia.whitelabel.helpers

import android.content.Context
import android.graphics.BitmapFactory
import com.beldevia.whitelabel.util.Util
import java.io.File
import java.io.IOException

/**
 * Makes a photo small enough to upload: a JPEG copy at most 1280 px a side
 * (Util.saveBitmapToFile), in the cache folder.
 */
class Compressor(private val context: Context?) {

    /** Throws when there is no file or it is not an image. */
    @Throws(IOException::class)
    fun compressToFile(file: File?): File {
        // Reads only the image size, without decoding pixels. A missing or unreadable file leaves
        // outWidth at zero or below and fails the check.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (file != null && file.exists()) BitmapFactory.decodeFile(file.path, bounds)
        if (file == null || context == null || bounds.outWidth <= 0) throw IOException("Not an image: $file")
        return Util.saveBitmapToFile(file, context, 80)
    }
}
