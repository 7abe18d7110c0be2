/*
 * Builds a vertical, centred spinner, message and retry button, and setMode switches which of them
 * show. The text resources are stored first and read only when setMode runs.
 */
package com.beldevia.whitelabel.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.beldevia.whitelabel.R

/**
 * Stands over a list while it has nothing to show: mode 0 hidden, 1 loading (spinner and the
 * loading text), 2 failed (the error text and a retry button).
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnRetryListener {
        fun onRetry()
    }

    private val progress = ProgressBar(context)
    private val message = TextView(context)
    /**
     * The retry label is fixed; only the message text varies with the mode.
     */
    private val retry = Button(context).apply { setText(R.string.re_try) }
    /**
     * 0 means no text was set, and setMode then blanks the message.
     */
    @StringRes private var loadingRes = 0
    @StringRes private var errorRes = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progress)
        addView(message)
        addView(retry)
        // Starts hidden until a caller picks a mode.
        setMode(0)
    }

    fun setLoadingRes(@StringRes res: Int) {
        // Takes effect at the next setMode call, not at once.
        loadingRes = res
    }

    fun setErrorRes(@StringRes res: Int) {
        errorRes = res
    }

    fun setOnRetryListener(listener: OnRetryListener) = retry.setOnClickListener { listener.onRetry() }

    fun setMode(mode: Int) {
        visibility = if (mode == 0) GONE else VISIBLE
        progress.visibility = if (mode == 1) VISIBLE else GONE
        retry.visibility = if (mode == 2) VISIBLE else GONE
        // Any mode but 1 uses the error text, including 0; a mode such as 3 shows that text with
        // neither spinner nor button.
        val res = if (mode == 1) loadingRes else errorRes
        if (res != 0) message.setText(res) else message.text = ""
    }
}
