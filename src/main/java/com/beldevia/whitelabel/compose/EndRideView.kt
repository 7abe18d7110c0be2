/*
 * Shows a dimmed full-size overlay with a spinning gradient ring and a percent counter that runs
 * over the given duration and then calls back once. One Animatable drives a float state from 0 to
 * 360. That state rotates the ring canvas and, divided by 3.6, becomes the percent text. The
 * private drawing extension paints the ring inside the canvas bounds.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import java.math.RoundingMode
import java.text.DecimalFormat

@Preview
@Composable
fun PreviewEndRideView() {
    EndRideView(
        modifier = Modifier.fillMaxSize(),
        primaryColor = primaryColor,
        duration = 2000,
        onComplete = {}
    )
}

@Composable
fun EndRideView(
            modifier: Modifier = Modifier,
            primaryColor: Color,
            duration: Int,
            onComplete: () -> Unit
) {
    // Truncating instead of rounding keeps the label below 100 until progress reaches exactly 360.
    // For example, 359.9 / 3.6 = 99.97 shows as 99.
    val decimalFormat = DecimalFormat("##0").also {
        it.roundingMode = RoundingMode.DOWN
    }
    // Holds the current angle in degrees. Reading it below makes the rotation and the text
    // recompose on every animation frame.
    val progress = remember { mutableFloatStateOf(0f) }
    val animatable = remember { Animatable(progress.floatValue) }
    // Keyed on Unit, so the run starts once each time the view enters composition. A later change
    // to duration does not restart it.
    LaunchedEffect(key1 = Unit) {
        animatable.animateTo(
            360f,
            animationSpec = tween(
                durationMillis = duration,
                easing = LinearEasing
            ),
            block = {
                progress.floatValue = value
            }
        )
        // Runs only after animateTo finishes. If the view leaves composition first, the coroutine
        // is cancelled and the callback is skipped.
        onComplete.invoke()
    }

    Box(
        modifier = modifier
            .background(
                color = colorResource(id = R.color.transparent_black_54)
            )
    ) {
        Text(
            text = stringResource(id = R.string.ending_ride),
            modifier = Modifier
                .padding(start = 20.dp, top = 40.dp, end = 20.dp)
                .align(Alignment.TopCenter),
            color = textColorLight,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The ring itself is fixed. Rotating the canvas by the progress angle turns its gradient
        // one full turn over the run.
        Canvas(
            modifier = Modifier
                .align(Alignment.Center)
                .rotate(progress.floatValue)
                .size(250.dp)
        ) {
            drawCircularIndicator(
                0f,
                360f,
                transparent,
                primaryColor,
                Stroke(width = 15.dp.toPx())
            )
        }
        Text(
            text = "${decimalFormat.format(progress.floatValue / 3.6f)}%",
            modifier = Modifier
                .align(Alignment.Center),
            color = textColorLight,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Insets the arc by half the stroke so the stroke stays inside the draw area. With a 250 dp canvas
 * and a 15 dp stroke, the arc box starts at 7.5 dp and is 235 dp square. Both sides use the width.
 */
private fun DrawScope.drawCircularIndicator(
    startAngle: Float,
    sweep: Float,
    startColor: Color,
    endColor: Color,
    stroke: Stroke
) {
    val halfStrokeWidth: Float = stroke.width / 2f

    drawArc(
        style = stroke,
        startAngle = startAngle,
        sweepAngle = sweep,
        useCenter = false,
        topLeft = Offset(halfStrokeWidth, halfStrokeWidth),
        size = Size(
            width = size.width - stroke.width,
            height = (size.width - stroke.width)
        ),
        brush = Brush.sweepGradient(
            listOf(startColor, endColor)
        )
    )
}
