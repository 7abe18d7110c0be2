/*
 * Hosts a CodeScanner's camera preview and ties the preview surface's life to the scanner. When
 * the surface appears, the scanner is told it can start. When the surface goes away, the scanner
 * frees its resources. The scanner property can only be set from inside the module. Until it is
 * set, the surface callbacks and the flash button do nothing.
 */
package com.beldevia.whitelabel.scanner

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The camera preview of a CodeScanner. Its flash button toggles the scanner's flash; it stays
 * hidden, for screens that draw their own and click this one.
 */
class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SurfaceHolder.Callback {

    internal val preview = SurfaceView(context)
    /** The scanner showing its preview here. */
    var scanner: CodeScanner? = null
        internal set

    @JvmField
    val mFlashButton = ImageView(context)

    init {
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mFlashButton.visibility = GONE
        // Each click flips the scanner's current flash state. A programmatic click still works
        // while the button is hidden.
        mFlashButton.setOnClickListener { scanner?.let { it.isFlashEnabled = !it.isFlashEnabled } }
        addView(mFlashButton)
        // The callback is registered at construction, so the first surfaceCreated is heard.
        preview.holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        scanner?.surfaceReady()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        scanner?.releaseResources()
    }
}
