/*
 * Supplies the centered, bold, 16 sp start text for the pause view.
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
 * The color comes from the shared mainBackground value. reserveViewStartLabel repeats these
 * attributes separately, so an edit here must be copied there for the two to stay alike.
 */
internal fun pauseViewStartLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.start), textAlign = TextAlign.Center, color = mainBackground,
            fontSize = 16.sp, fontWeight = FontWeight.Bold
        )
    }
