/*
 * Supplies the content of a ring row entry. When invoked inside a row, it emits a ring icon tinted
 * with the given primary color, followed by a bold 16 sp ring label.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R

internal class RingItem(
    private val primaryColor: Color,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        // The icon has no content description because the label next to it already names the
        // action.
        Icon(
            painter = painterResource(id = R.drawable.icon_ring),
            contentDescription = null,
            tint = primaryColor,
        )
        // The 13 dp start padding spaces the label away from the icon emitted just before it.
        Text(
            text = stringResource(R.string.ring),
            modifier = Modifier.padding(start = 13.dp),
            color = textColorDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
