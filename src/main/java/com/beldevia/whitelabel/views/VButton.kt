/*
 * Adds icon and tint setters to the app's button.
 */
package com.beldevia.whitelabel.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The app's button: a text with an optional icon before it, tinted in one colour. */
class VButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs, androidx.appcompat.R.attr.buttonStyle) {

    /**
     * The icon sits on the start side: left in left-to-right layouts and right in right-to-left
     * ones. Null removes it.
     */
    fun setIcon(icon: Drawable?) = setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)

    /** iconOnly drops the text, leaving the icon alone. */
    fun setIcon(icon: Drawable?, iconOnly: Boolean) {
        // Passing false keeps whatever text is there; cleared text is never restored.
        if (iconOnly) text = ""
        setIcon(icon)
    }

    fun setBackground(color: Int) {
        // Tints the existing background in one colour for every state rather than replacing it.
        backgroundTintList = ColorStateList.valueOf(color)
    }
}
