/*
 * Draws a filled 5 dp circle in the primary color at the draw scope's centre, and can be passed
 * directly as a Canvas onDraw lambda.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.ui.unit.dp
import com.beldevia.whitelabel.util.Util

object ClusterDotCanvas: ((androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit) {
    override operator fun invoke(canvas: androidx.compose.ui.graphics.drawscope.DrawScope) {
        canvas.drawCircle(
            color = androidx.compose.ui.graphics.Color(Util.getPrimaryColor()),
            radius = canvas.run { 5.dp.toPx() }
        )
    }
}
