/*
 * Draws the single-line unlock-again text at a size held in caller-owned state. It passes the
 * result of ShrinkUnlockAgainLabelOnOverflow(fontSize) as the layout callback, so that callback
 * receives the same state the text reads.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.mainBackground

@Composable
private fun RowScope.UnlockAgainLabel(fontSize: MutableState<TextUnit>) {
    Text(
        text = stringResource(R.string.unlock_again),
        modifier =
            Modifier.padding(
                horizontal = 0.dp,
                vertical = 10.dp,
            ),
        color = mainBackground,
        fontSize = fontSize.value,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1,
        onTextLayout = remember(fontSize) { ShrinkUnlockAgainLabelOnOverflow(fontSize) },
    )
}
