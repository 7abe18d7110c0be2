/*
 * Gives the app's image view a setter named for vector drawables.
 */
package com.beldevia.whitelabel.views

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

/** The app's image view; vector drawables are set like any other. */
class ImageView_ @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Only delegates; AppCompatImageView already loads vector resources through setImageResource.
     */
    fun setVectorSource(@DrawableRes resId: Int) = setImageResource(resId)
}
