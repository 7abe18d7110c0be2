/*
 * Holds Compose and helper pieces of the Add to balance screen: a card for one top-up amount, and
 * an extension that reloads the user's data. The selection lives in a MutableState owned by the
 * caller, which holds the selected amount's id. Each card compares its own id with that value, so
 * changing the state recolours every card on the next recomposition.
 */
package com.beldevia.whitelabel.fragments

import android.location.Location
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.AmountForBalance
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.Util

/**
 * One top-up amount of the Add to balance list: its name, price, bonus and fleet, in the fleet's
 * colour while its id is the selected key. A tap selects it.
 */
@Composable
fun BalanceAmountItem(listState: LazyListState, item: AmountForBalance?, selectedKey: MutableState<String>, onSelect: (AmountForBalance) -> Unit) {
    // A null item draws nothing, so the list can contain gaps without showing a placeholder card.
    item ?: return
    val selected = selectedKey.value == item.id
    val textColor = if (selected) Color.White else colorResource(R.color.title_text_color)
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) Color(Util.getPrimaryColor()) else colorResource(R.color.drawer_header_bg_color))
            .clickable {
                // The key is written before onSelect runs, so the caller already sees the new
                // selection in selectedKey when it is called.
                selectedKey.value = item.id
                onSelect(item)
            }
            .padding(16.dp)
    ) {
        Text(item.name ?: "", color = textColor, fontWeight = FontWeight.Bold)
        Text(StringUtils.convertPriceDoubleToString(item.price, item.currency), color = textColor, fontSize = 18.sp)
        // The bonus line is drawn only when bonusPrice is set and non-zero, with null counted as
        // 0.0. For example, price 10.0 with bonus 2.0 shows the price line, then "+ " followed by
        // the formatted 2.0 and the bonus word.
        if ((item.bonusPrice ?: 0.0) != 0.0)
            Text("+ " + StringUtils.convertPriceDoubleToString(item.bonusPrice, item.currency) + " " + stringResource(R.string.bonus), color = textColor)
        Text(item.fleet.name ?: "", color = textColor)
    }
}

/** After the auto-reload switch: the profile is read again for the place the user is at. */
internal fun AddToBalanceFragment.getUserDataResult(location: Location?) {
    // Passes both coordinates when a location is known and nulls for both otherwise; the last
    // argument is always true.
    viewModel.getUserData(context, location?.latitude, location?.longitude, true)
}
