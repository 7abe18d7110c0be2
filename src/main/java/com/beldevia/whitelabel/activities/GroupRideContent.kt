/*
 * Supplies the content of a row as a composable lambda: a group-ride icon tinted with the
 * activity's primary color, then a bold single-line label. The label's wording follows the group
 * rides list, and its font size lives in remembered state that the label's layout callback is
 * handed.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.textColorDark
import com.beldevia.whitelabel.models.Ride

/**
 * Dynamic Compose icon content for a Group Ride.
 *
 * @param activity [HomeActivity]
 * @param groupRidesList [State] - a list of group rides.
 *
 */
private class GroupRideContent (
    private val activity: HomeActivity,
    private val groupRidesList: State<List<Ride>?>
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(
        rowScope: RowScope
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_group_ride),
            contentDescription = null,
            tint = activity.primaryColor
        )
        // Remembered without a key, so a size changed here survives recompositions, including a
        // switch between the two label strings; it starts at 20 sp.
        val fontSize = remember { mutableStateOf(20.sp) }
        // A null list and an empty list both show the add-ride label; one or more rides show the
        // group-ride label.
        val text = if (groupRidesList.value.isNullOrEmpty()) {
            stringResource(R.string.label_add_ride)
        } else {
            stringResource(R.string.label_group_ride)
        }
        Text(
            text = text,
            modifier = Modifier.padding(start = 13.dp),
            color = textColorDark,
            fontSize = fontSize.value,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            onTextLayout = remember(fontSize) {
                // Keyed on the remembered state object, so the same callback instance is kept
                // across recompositions; it holds the very state the Text reads its font size
                // from.
                ShrinkGroupRideLabelOnOverflow(fontSize)
            }
        )
    }
}
