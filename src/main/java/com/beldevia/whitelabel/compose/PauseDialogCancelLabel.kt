/*
 * Supplies the bold cancel text for the pause dialog as a composable lambda with a RowScope
 * receiver.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.beldevia.whitelabel.R

/**
 * Each call returns a new lambda, and the string and color resources are resolved when it is
 * composed, not when this function runs.
 */
internal fun pauseDialogCancelLabel(): @Composable RowScope.() -> Unit =
    {
        Text(text = stringResource(R.string.cancel), color = colorResource(id = R.color.dark_title_text_color), fontWeight = FontWeight.Bold)
    }
