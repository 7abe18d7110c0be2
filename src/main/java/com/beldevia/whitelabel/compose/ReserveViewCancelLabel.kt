/*
 * Supplies the bold, 16 sp cancel text for the reserve view, colored with the shared textColorDark
 * value.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R

/**
 * Unlike pauseDialogCancelLabel, it sets a font size and takes its color from a code value instead
 * of a color resource.
 */
internal fun reserveViewCancelLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.cancel), color = textColorDark,
            fontSize = 16.sp, fontWeight = FontWeight.Bold
        )
    }
