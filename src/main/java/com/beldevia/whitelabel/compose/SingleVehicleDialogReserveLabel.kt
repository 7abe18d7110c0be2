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
 * Each call returns a new lambda and draws nothing itself; with maxLines = 1, text too long for
 * the row is cut off rather than wrapped.
 */
internal fun singleVehicleDialogReserveLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.reserve),
            textAlign = TextAlign.Center, color = mainBackground, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, maxLines = 1
        )
    }
