/*
 * Supplies the bold, centered take-photo text for the take-picture dialog, padded 8 dp above and
 * below.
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
 * The take_photo_label string is resolved at composition time. Color and size are left to the
 * Material Text defaults and the current text style.
 */
internal fun takePictureDialogPhotoLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            modifier = Modifier.padding(vertical = 8.dp), text = stringResource(R.string.take_photo_label),
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
        )
    }
