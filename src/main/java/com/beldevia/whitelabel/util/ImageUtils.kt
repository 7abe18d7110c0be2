package com.beldevia.whitelabel.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import androidx.core.content.ContextCompat

object ImageUtils {
    /** The drawable as a bitmap in the fleet's primary colour. */
    @JvmStatic
    fun getBrandColoredImage(context: Context, drawableRes: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableRes)!!.mutate()
        drawable.setColorFilter(Util.getPrimaryColor(), PorterDuff.Mode.SRC_IN)
        val bitmap = Bitmap.createBitmap(
            maxOf(drawable.intrinsicWidth, 1), maxOf(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
