/*
 * Supplies the centered, bold, 16 sp end-ride text for the single ride view.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R

/**
 * Alignment, color, size and weight match the start labels, and only the string resource differs.
 * A style change shared by all of them has to be made in each one.
 */
internal fun singleRideViewEndRideLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.end_ride),
            textAlign = TextAlign.Center, color = mainBackground, fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
