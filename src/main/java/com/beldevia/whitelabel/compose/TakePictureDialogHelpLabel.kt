/*
 * Supplies the bold, centered help-and-support text for the take-picture dialog, with vertical
 * padding around it.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.beldevia.whitelabel.R

/**
 * The 8 dp vertical padding is the same as in takePictureDialogPhotoLabel. No color is set, so
 * Text falls back to its default from the surrounding theme.
 */
internal fun takePictureDialogHelpLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            modifier = Modifier.padding(vertical = 8.dp), text = stringResource(R.string.drawer_menu_help_and_support),
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
        )
    }
