/*
 * Shows the how-to-ride instructions as a white full-screen column: a close icon button, a bold
 * title, one numbered line per entry of the how_to_ride_steps string array, and a full-width
 * button at the bottom. Both buttons hand control back through the same onClose callback.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R

/**
 * How to ride, step by step, between a close button and a button to go on; both call onClose.
 * Right after signing up (fromRegister) the button reads "Start riding".
 */
@Composable
fun HowToRideScreen(fromRegister: Boolean, onClose: () -> Unit) {
    // fromRegister only picks the button's label; the action is onClose either way.
    val goOn = if (fromRegister) R.string.start_riding else R.string.got_it
    Column(Modifier.fillMaxSize().background(Color.White).padding(16.dp)) {
        // The icon lambda comes from HowToRideScreenSingletons, so the same instance is passed on
        // every recomposition.
        IconButton(onClick = onClose, content = HowToRideScreenSingletons.closeIcon)
        Text(stringResource(R.string.page_title_how_to_ride), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // Numbering starts at 1, so the first entry shows as "1. …". An empty array shows no
        // steps.
        stringArrayResource(R.array.how_to_ride_steps).forEachIndexed { i, step ->
            Text("${i + 1}. $step", Modifier.padding(top = 16.dp), fontSize = 16.sp)
        }
        // The weighted spacer takes all leftover height and pushes the button to the bottom.
        Spacer(Modifier.weight(1f))
        Button(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text(stringResource(goOn)) }
    }
}
