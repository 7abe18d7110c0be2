/*
 * Adds tappable text to the app's text view.
 */
package com.beldevia.whitelabel.views

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The app's text view. */
open class TextView_ @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    /** Appends text that runs span when tapped. */
    fun addLink(text: String?, span: ClickableSpan) {
        // Null or empty text appends nothing and leaves the movement method unchanged.
        if (text.isNullOrEmpty()) return
        // The span covers the whole appended piece; its exclusive ends keep text inserted at its
        // edges out of it.
        append(SpannableString(text).apply { setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) })
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        movementMethod = LinkMovementMethod.getInstance()
    }
}
