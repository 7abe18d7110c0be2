package com.beldevia.whitelabel.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The app's text field. */
open class EditText_ @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs, androidx.appcompat.R.attr.editTextStyle)
