/*
 * Supplies the bold, centered cancel text for the take-picture dialog, drawn in red.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.beldevia.whitelabel.R

/**
 * The red comes from the fixed Color.Red constant. No font size is set, so the size comes from the
 * surrounding text style.
 */
internal fun takePictureDialogCancelLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.cancel), color = Color.Red, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
