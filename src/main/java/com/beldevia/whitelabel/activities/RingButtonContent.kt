/*
 * Draws the ring button's content inside a Row: an icon tinted with the activity's primary colour,
 * followed by bold ring text.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.textColorDark

@Composable
private fun RowScope.RingButtonContent(activity: HomeActivity) {
    // With a null contentDescription, accessibility services read only the following text. The
    // 13dp start padding offsets the icon from the row edge.
    Icon(
        painter = painterResource(id = R.drawable.icon_ring),
        contentDescription = null,
        modifier =
            Modifier.padding(
                start = 13.dp,
            ),
        tint = activity.primaryColor,
    )
    // The 10dp padding on every side spaces the text from the icon. Its 16sp size and dark colour
    // stay fixed and do not follow the activity colour.
    Text(
        text = stringResource(R.string.ring),
        modifier = Modifier.padding(10.dp),
        color = textColorDark,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
