/*
 * Supplies the bold pause text for the pause dialog, drawn in white.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.beldevia.whitelabel.R

/**
 * The white comes from the fixed Color.White constant rather than a color resource, so resource
 * overrides do not change it.
 */
internal fun pauseDialogPauseLabel(): @Composable RowScope.() -> Unit =
    {
        Text(text = stringResource(R.string.pause), color = Color.White, fontWeight = FontWeight.Bold)
    }
