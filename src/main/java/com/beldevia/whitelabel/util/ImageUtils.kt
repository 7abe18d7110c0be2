/*
 * Draws a drawable resource into a new bitmap, tinted in the app's current primary colour.
 */
package com.beldevia.whitelabel.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

object ImageUtils {
    /** The drawable in the fleet's colour (Util's primary colour), as a bitmap of its own size. */
    @JvmStatic
    fun getBrandColoredImage(context: Context, @DrawableRes id: Int): Bitmap {
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the resource. A null drawable throws.
        val drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, id)!!.mutate())
        DrawableCompat.setTint(drawable, Util.getPrimaryColor())
        // A drawable with no intrinsic size reports -1. Coercing to 1 keeps createBitmap from
        // rejecting the size and yields a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
