/*
 * Draws five star icons in a row, filled up to the given rating, and reports taps through
 * onRatingChanged as whole-number ratings.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/** Five stars; a tap on the n-th sets the rating to n. */
@Composable
fun RatingBar(
    modifier: Modifier = Modifier,
    rating: Float,
    filledStar: ImageVector,
    outlineStar: ImageVector,
    fillColor: Color,
    strokeColor: Color,
    size: Dp,
    onRatingChanged: (Float) -> Unit
) = Row(modifier) {
    for (star in 1..5) {
        // A star is filled when its number is at most rating: 3.5 fills stars 1 to 3 and leaves 4
        // and 5 outlined.
        val filled = star <= rating
        // The star number serves as the content description; unfilled stars are tinted with
        // strokeColor at 30% alpha.
        Icon(
            if (filled) filledStar else outlineStar, "$star",
            Modifier.size(size).clickable { onRatingChanged(star.toFloat()) },
            tint = if (filled) fillColor else strokeColor.copy(alpha = 0.3f)
        )
    }
}
