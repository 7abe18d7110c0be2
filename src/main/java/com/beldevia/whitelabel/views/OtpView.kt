/*
 * A numeric field capped at four characters that reports the code each time its text reaches that
 * length.
 */
package com.beldevia.whitelabel.views

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.core.widget.doAfterTextChanged
import com.beldevia.whitelabel.listeners.OnOtpCompletionListener

/** A field for a one-time code of 4 digits; the listener hears the code once all are typed. */
class OtpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText_(context, attrs) {
    private var listener: OnOtpCompletionListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Typed or pasted text can never pass LENGTH, so a length of 4 is always a full code.
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        // Fires on every change that ends at 4 characters, so deleting a digit and typing it again
        // reports the code again.
        doAfterTextChanged { if (it?.length == LENGTH) listener?.onOtpCompleted(it.toString()) }
    }

    fun setOtpCompletionListener(listener: OnOtpCompletionListener?) {
        this.listener = listener
    }

    companion object {
        const val LENGTH = 4
    }
}
