/*
 * Wraps a prebuilt Bitmap as a Canvas onDraw lambda that draws it at full size from the scope's
 * top-left corner.
 */
package com.beldevia.whitelabel.activities

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asImageBitmap

class ClusterMarkerDraw(private val markerBitmap: Bitmap): (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override operator fun invoke(canvas: androidx.compose.ui.graphics.drawscope.DrawScope) {
        canvas.drawImage(markerBitmap.asImageBitmap())
    }
}
