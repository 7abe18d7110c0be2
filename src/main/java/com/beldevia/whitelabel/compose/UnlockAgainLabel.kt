/*
 * Supplies row content showing a single-line, centered, bold unlock-again label. Its font size
 * comes from a shared state, and ShrinkOnOverflow reduces that size each time the line overflows.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import com.beldevia.whitelabel.R

internal class UnlockAgainLabel(
    private val fontSize: MutableState<TextUnit>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading fontSize.value here recomposes the label at the smaller size after each shrink.
        // Keying remember on the state keeps one callback instance across recompositions.
        Text(
            text = stringResource(R.string.unlock_again),
            color = mainBackground,
            fontSize = fontSize.value,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            onTextLayout = remember(fontSize) { ShrinkOnOverflow(fontSize) }
        )
    }
}
