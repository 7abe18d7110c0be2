package com.beldevia.whitelabel.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.ripple
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import com.beldevia.whitelabel.util.Util

/**
 * composed runs the block for each modified element, so ripple is called inside a
 * composition at every use site.
 */
fun Modifier.clickWithRipple(onClick: () -> Unit): Modifier = composed {
    clickable(
        indication = ripple(
            color = Color(Util.getPrimaryColor())
        ),
        interactionSource = remember { MutableInteractionSource() },
        onClick = onClick
    )
}
