/*
 * Draws a 21 dp refresh icon tinted with the activity's primary color and turned by the angle held
 * in a shared Animatable, so whoever animates that value spins the icon.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.beldevia.whitelabel.R

private class RefreshIconContent(
    private val rotation: Animatable<Float, AnimationVector1D>,
    private val activity: HomeActivity
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(
        rowScope: RowScope
    ) {
        // Reading rotation.value during composition subscribes to it, so every animation frame
        // recomposes the icon at the new angle, in degrees.
        Icon(
            painter = painterResource(R.drawable.refresh),
            contentDescription = null,
            modifier = Modifier
                .size(21.dp)
                .rotate(rotation.value),
            tint = activity.primaryColor
        )
    }
}
