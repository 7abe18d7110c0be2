/*
 * Renders a vertical list of pricing rows, one per Rate, each showing the name, the start price
 * with its label, and the per-minute price with a label that embeds a rounded minute count.
 * RatesListView only iterates and delegates, while RateItem formats both prices through
 * StringUtils with the rate's currency and resolves string resources before laying out five
 * weighted texts in one Row. The preview composable feeds four sample rates through the same path.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.Rate
import com.beldevia.whitelabel.util.StringUtils
import kotlin.math.roundToInt

@Preview(showBackground = false, showSystemUi = false)
@Composable
fun PreviewRatesListView() {
    // Each apply sets rideMinute twice; the later value (1.0 or 2.0) is the one RateItem rounds
    // into the per-minute label.
    val rates = arrayOf(
        Rate().apply {
            scanPrice = 50.0; rideMinute = 30.0; name = "EBike"; rideMinute = 1.0
        },
        Rate().apply {
            scanPrice = 50.0; rideMinute = 30.0; name = "Bike"; rideMinute = 1.0
        },
        Rate().apply {
            scanPrice = 50.0; rideMinute = 30.0; name = "Scooter"; rideMinute = 1.0
        },
        Rate().apply {
            scanPrice = 50.0; rideMinute = 30.0; name = "Tricycle"; rideMinute = 2.0
        }
    )
    RatesListView(rates = rates.toList())
}

@Composable
fun RatesListView(rates: List<Rate>) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Rows are emitted in list order with no spacing between them; an empty list yields an
        // empty Column.
        rates.forEach { rate -> RateItem(rate = rate) }
    }
}

@Composable
fun RateItem(rate: Rate) {
    // The start price comes from scanPrice and the per-minute price from ridePrice, both formatted
    // with the same rate's currency.
    val startPrice = StringUtils.convertPriceDoubleToString(
        rate.scanPrice,
        rate.currency
    )
    val minutePrice = StringUtils.convertPriceDoubleToString(
        rate.ridePrice,
        rate.currency
    )
    val priceForStart = stringResource(R.string.price_for_start_title)
    val priceForMinute = stringResource(
        R.string.price_for_minute_title,
        Math.round(rate.rideMinute!!).toDouble().roundToInt().toString()
    )

    // Weights 0.6, 0.25, 0.5, 0.2 and 0.35 sum to 1.9, so each text gets its share of the width
    // left after 40dp padding per side and four 5dp gaps; the name takes 0.6/1.9, about 32%.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp),
        horizontalArrangement = Arrangement.Absolute.spacedBy(5.dp),
        verticalAlignment = Alignment.Top
    ) {
        // maxLines = 1 on every cell keeps the row single-line, so text wider than its weighted
        // slot is cut off instead of wrapping.
        Text(
            modifier = Modifier.weight(0.6f),
            text = "${rate.name}:",
            color = Color.White,
            fontSize = 14.sp,
            textAlign = TextAlign.Start,
            maxLines = 1
        )
        Text(
            modifier = Modifier.weight(0.25f),
            text = startPrice,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
            maxLines = 1
        )
        // Cells read name, bold start price, start label, bold minute price, minute label.
        Text(
            modifier = Modifier.weight(0.5f),
            text = priceForStart,
            color = Color.White,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        Text(
            modifier = Modifier.weight(0.2f),
            text = minutePrice,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
            maxLines = 1
        )
        Text(
            modifier = Modifier.weight(0.35f),
            text = priceForMinute,
            color = Color.White,
            fontSize = 14.sp,
            textAlign = TextAlign.Start,
            maxLines = 1
        )

    }

}
