/*
 * Supplies the white, 16 sp, weight 600 add-cash text for the wallet screen, uppercased and
 * padded.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R

/**
 * It uses the Material 3 Text, unlike the other labels here. The padding adds 30 dp on each side
 * and 11 dp above and below, and Kotlin's uppercase() converts the resolved string without regard
 * to the device locale.
 */
internal fun walletScreenAddCashLabel(): @Composable RowScope.() -> Unit =
    {
        Text(
            modifier = Modifier.padding(horizontal = 30.dp, vertical = 11.dp), text = stringResource(R.string.add_cash).uppercase(),
            color = Color.White, fontSize = 16.sp, fontWeight = FontWeight(600)
        )
    }
