/*
 * Shows a full-screen error overlay with a centred message card that closes itself after a delay,
 * or when the backdrop or close icon is tapped. Every path reports dismissal through the same
 * onDispose callback, so the caller decides when to remove the view.
 */
package com.beldevia.whitelabel.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.util.Util

@Composable
fun ErrorView(message : String, onDispose: () -> Unit, delay : Long) {
    val interactionSource = MutableInteractionSource()

    // The backdrop catches taps anywhere outside the card and passes a null indication, so
    // dismissing shows no ripple.
    Box(
        modifier = Modifier.fillMaxSize()
            .clickable(interactionSource = interactionSource, indication = null, onClick = { onDispose() }),
        contentAlignment = Alignment.TopStart
    ) {
        // Dismiss automatically once the given delay has elapsed
        LaunchedEffect(Unit) {
            // The delay is in milliseconds, and the effect is keyed on Unit, so a new delay passed
            // on recomposition does not restart the timer.
            kotlinx.coroutines.delay(delay)
            onDispose()
        }

        // The card's own no-op clickable absorbs taps on it so they never reach the backdrop's
        // dismiss handler.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 24.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(Util.primaryColor))
                .clickable(interactionSource = MutableInteractionSource(), indication = null, onClick = {}),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Clipping the icon to a circle keeps its tap ripple round, and a tap dismisses at
            // once.
            Icon(
                painterResource(R.drawable.ic_close_white),
                contentDescription = null,
                modifier = Modifier.padding(top = 15.dp).size(35.dp).clip(CircleShape).clickable(onClick = { onDispose() }),
                tint = Color.White
            )
            Text(
                text = message,
                color = Color.White,
                modifier = Modifier.padding(top = 10.dp, bottom = 15.dp).padding(horizontal = 10.dp),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Preview
@Composable
fun PreviewErrorView() {
    // With 3000L the timer fires after three seconds, but the empty callback leaves the preview
    // unchanged.
    ErrorView("Error message", {}, 3000L)
}
