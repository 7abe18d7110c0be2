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
 * Matches the start label in pauseViewStartLabel in every attribute, so changing one will not change
 * the other.
 */
internal fun reserveViewStartLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.start),
            textAlign = TextAlign.Center, color = mainBackground, fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
