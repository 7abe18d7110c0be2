/*
 * Supplies the content of a row as a composable lambda: a scan icon tinted with the activity's
 * primary color, followed by a bold scan label set 13 dp to its right at a fixed 20 sp.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.textColorDark

/**
 * Compose icon content for the Scan button.
 *
 * @param activity [HomeActivity]
 *
 */
private class ScanContent (
    private val activity: HomeActivity,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(
        rowScope: RowScope
    ) {
        // With a null content description, accessibility services skip the icon, leaving the label
        // that follows to describe the row.
        Icon(
            painter = painterResource(R.drawable.icon_scan),
            contentDescription = null,
            tint = activity.primaryColor
        )
        // Unlike the group-ride label, this one sets no line limit and no layout callback, so its
        // size stays at 20 sp.
        Text(
            text = stringResource(R.string.label_scan),
            modifier = Modifier.padding(start = 13.dp),
            color = textColorDark,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
