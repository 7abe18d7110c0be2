/*
 * Renders the detail panel for one selected vehicle: a type icon with an optional fleet label, the
 * name and type label, an optional range line and charge bar, prices from the matching rate, and
 * the action buttons. The main composable first scans the rate list for one rate, then lays out
 * its rows from top to bottom. Each button and the name text report taps through one of six
 * callbacks, so the caller decides what each action does. The two ride buttons at the bottom share
 * one remembered font size that shrinks whenever either label overflows. The preview feeds sample
 * data and no-op callbacks into it.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.models.Currency
import com.beldevia.whitelabel.models.Plan
import com.beldevia.whitelabel.models.Rate
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.Util
import kotlin.math.roundToInt

/**
 * Preview with a type 15 vehicle (scooter icon, scooter label and thunder icon), 1500 remaining
 * meters, half charge, one rate and four plans priced in one currency; all six callbacks are empty
 * lambdas and the primary color comes from a top-level value.
 */
@Preview
@Composable
fun PreviewSingleVehicleDialogView() {
    val vehicle = Vehicle()
    vehicle.name = "Test 123"
    vehicle.type = 15
    vehicle.remainingMeters = 1500
    vehicle.powerLevel = 50

    val rate = Rate()
    rate.scanPrice = 50.0
    rate.rideMinute = 30.0
    val rates = listOf(rate)

    val plan1 = Plan()
    plan1.price = 500f
    plan1.hour = 1f
    val currency = Currency()
    currency.text = "AMD"
    plan1.currency = currency

    val plan2 = Plan()
    plan2.price = 1500f
    plan2.hour = 13f
    val currency2 = Currency()
    currency2.text = "AMD"
    plan2.currency = currency2

    val plan3 = Plan()
    plan3.price = 2500f
    plan3.hour = 18f
    val currency3 = Currency()
    currency3.text = "AMD"
    plan3.currency = currency3

    val plan4 = Plan()
    plan4.price = 3500f
    plan4.hour = 20f
    val currency4 = Currency()
    currency4.text = "AMD"
    plan4.currency = currency4

    val plans = arrayOf(plan1, plan2, plan3, plan4)

    // The four plans are non-empty, so the preview also renders the plan list.
    SingleVehicleDialogView(
        vehicle, rates, plans.toList(), true, "SampleFleet",primaryColor,
        {}, {}, {}, {}, {}, {})
}

/**
 * Stateless panel apart from the shared ride font size. Every action hands the vehicle, the tapped
 * plan or a ride type back to the caller, so nothing here changes the vehicle or the rates.
 */
@Composable
fun SingleVehicleDialogView(
    vehicle: Vehicle,
    rates: List<Rate>,
    planList: List<Plan>,
    groupRideEnabled: Boolean,
    fleetName: String,
    primaryColor: Color,
    onVehicleNameClicked: (name: String) -> Unit,
    onRingClicked: (vehicle: Vehicle) -> Unit,
    onMissingClicked: (vehicle: Vehicle) -> Unit,
    onReserveClicked: (vehicle: Vehicle) -> Unit,
    onPlanClicked: (plan: Plan) -> Unit,
    onRideClicked: (rideType: RideType) -> Unit
) {
    // The last rate matching both the vehicle type and the vehicle's fleet wins
    var rate: Rate? = null
    for (r in rates) {
        // A vehicle with a null type or null fleet never matches, so the rate stays null and both
        // price lines below are skipped.
        vehicle.type?.let { type ->
            if (r.vehicleType == type) {
                vehicle.fleet?.let { fleet ->
                    if (fleet == r.fleet) {
                        rate = r
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier.padding(top = 20.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp),
            horizontalArrangement = Arrangement.Absolute.spacedBy(15.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Left half: the icon area and an optional thunder mark share this row; the icon box
            // takes the leftover width through its weight.
            Row(
                modifier = Modifier.padding(top = 8.dp).weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The context is needed because the icon bitmap is recolored from a drawable
                    // resource rather than drawn from a painter.
                    val context = LocalContext.current
                    // Maps the type code to a large icon: 5 bike, 10 e-bike, 15 scooter, 25
                    // tricycle. Any other code, including null, falls back to the bike icon.
                    val iconRes = when (vehicle.type) {
                        5 -> R.drawable.icon_bike_big
                        10 -> R.drawable.icon_electric_bike_big
                        15 -> R.drawable.icon_scooter_big
                        25 -> R.drawable.ic_tricycle_big
                        else -> R.drawable.icon_bike_big
                    }
                    // The bitmap is centered and pushed down 15dp, so the fleet label at the
                    // top-left corner of the same box sits above it instead of on top of it.
                    Image(
                        bitmap = ImageUtils.getBrandColoredImage(context, iconRes).asImageBitmap(),
                        modifier = Modifier.padding(top = 15.dp)
                            .align(Alignment.Center),
                        contentDescription = null
                    )
                    // Blank or whitespace-only fleet names draw no label, so the box shows only
                    // the icon.
                    if (fleetName.isNotBlank()) {
                        Text(
                            text = fleetName,
                            modifier = Modifier.align(Alignment.TopStart),
                            color = textColorDark,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // Only types 10 and 15 get the thunder icon, the same codes that map to the e-bike
                // and scooter icons.
                if (vehicle.type == 10 || vehicle.type == 15) {
                    Icon(
                        painter = painterResource(R.drawable.ic_thunder),
                        contentDescription = null,
                        tint = primaryColor
                    )
                }
            }
            // Right half: text details and prices, the same width as the left half because both
            // have weight 1.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                // A null name shows as empty text, and tapping it then does nothing, because the
                // callback only runs for a non-null name.
                Text(
                    text = vehicle.name ?: "",
                    modifier = Modifier.padding(top = 0.dp).clickWithRipple { vehicle.name?.let { onVehicleNameClicked(it) } },
                    color = textColorDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // The type label mapping differs from the icon mapping: the fallback here is the
                // scooter name, so an unknown or null type shows a bike icon but a scooter label.
                Text(
                    text = stringResource(
                        when (vehicle.type) {
                            10 -> {
                                R.string.ebike_name
                            }
                            5 -> {
                                R.string.bike_name
                            }
                            25 -> {
                                R.string.tricycle_name
                            }
                            else -> {
                                R.string.scooter_name
                            }
                        }
                    ),
                    color = textColorDark,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )

                // The range text and charge bar are both shown only for vehicles with a charger;
                // without one, the prices follow the type label directly.
                if (vehicle.isHaveCharger) {
                    // Builds "<formatted distance> <unit from app settings> <remaining text> ";
                    // the distance is converted from remainingMeters before it is formatted.
                    val remainingTextStr = Util.getFormatter().format(Util.getMeasuredDistance(vehicle.remainingMeters)) + " " +
                            App.getInstance().settings.uom + " " +
                            stringResource(R.string.remaining_text) + " "

                    Text(
                        text = remainingTextStr,
                        modifier = Modifier.padding(top = 7.dp),
                        color = textColorDark,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )


                    // A 20×5dp bar with a thin rounded border in the primary color, so the empty
                    // part stays visible against the white track.
                    val modifier: Modifier = Modifier
                        .width(20.dp)
                        .height(5.dp)
                        .border(width = 0.5.dp, color = primaryColor, shape = RoundedCornerShape(50))
                    // powerLevel is read as a percentage, so 50 gives progress 0.5, half the bar
                    // filled in the primary color.
                    LinearProgressIndicator(vehicle.powerLevel!!.toFloat() / 100,
                        modifier,
                        primaryColor,
                        Color.White,
                        StrokeCap.Round
                    )
                }

                // Both price lines come from the single rate chosen above and use that rate's own
                // currency for formatting.
                rate?.let { rt ->
                    val priceForStartStr = StringUtils.convertPriceDoubleToString(rt.scanPrice, rt.currency)
                    Text(
                        text = stringResource(R.string.price_for_start, priceForStartStr),
                        modifier = Modifier.padding(top = 7.dp),
                        color = textColorDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    val priceForMinuteStr = StringUtils.convertPriceDoubleToString(rt.ridePrice, rt.currency)
                    // The minute count is rounded to a whole number for display: 30.0 shows as
                    // "30" and 2.5 as "3".
                    val rideMinute = rt.rideMinute!!.roundToInt().toString()
                    Text(
                        text = stringResource(R.string.price_for_minute_with_minute_count, priceForMinuteStr, rideMinute),
                        color = textColorDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        // Two equal-width outlined buttons, Ring and Missing, each passing the whole vehicle to
        // its callback.
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 18.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = { onRingClicked(vehicle) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, primaryColor),
                colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground),
                contentPadding = PaddingValues(vertical = 13.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_ring),
                    contentDescription = null,
                    tint = primaryColor
                )
                Text(
                    text = stringResource(R.string.ring),
                    modifier = Modifier.padding(start = 13.dp),
                    color = textColorDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Button(
                onClick = { onMissingClicked(vehicle) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, primaryColor),
                colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground),
                contentPadding = PaddingValues(vertical = 13.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_sad),
                    contentDescription = null,
                    tint = primaryColor
                )
                Text(
                    text = stringResource(R.string.missing_button_text),
                    modifier = Modifier.padding(start = 13.dp),
                    color = textColorDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // The full-width reserve button swaps the colors of the outlined buttons: primary color
        // background with background-colored content.
        Button(
            onClick = { onReserveClicked(vehicle) },
            modifier = Modifier.padding(top = 15.dp).padding(horizontal = 16.dp).fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor, contentColor = mainBackground),
            contentPadding = PaddingValues(vertical = 13.dp),
        ) {
            // The label builder returns content that is then invoked with the button's row scope
            // as its receiver.
            singleVehicleDialogReserveLabel()(this)
        }

        // With no plans the plan list is left out entirely, so the ride buttons follow the reserve
        // button directly.
        if (planList.isNotEmpty()) {
            // The plan tapped in the list is forwarded unchanged to onPlanClicked.
            PlanListView(
                Modifier.padding(top = 20.dp),
                Color.White,
                transparent,
                primaryColor,
                planList
            ) { plan: Plan  ->
                onPlanClicked(plan)
            }
        }

        // Ride buttons: group ride takes weight 0.6 and scan takes 0.4 of the row when both are
        // present.
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One size shared by both labels and kept across recompositions. It starts at 20sp,
            // only ever shrinks and never grows back, so both labels end at the size the longer
            // one needs.
            val rideFontSize = remember {  mutableStateOf(20.sp) }
            // Without group rides only the scan button is shown, still reporting SINGLE_RIDE.
            if (groupRideEnabled) {
                Button(
                    onClick = { onRideClicked(RideType.GROUP_RIDE)},
                    modifier = Modifier.weight(0.6f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor),
                    contentPadding = PaddingValues(horizontal = 22.dp, vertical = 13.dp),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_group_ride),
                        contentDescription = null,
                        tint = primaryColor
                    )
                    Text(
                        text = stringResource(R.string.label_group_ride),
                        modifier = Modifier.padding(start = 13.dp),
                        color = textColorDark,
                        fontSize = rideFontSize.value,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        onTextLayout = { textLayoutResult ->
                            // Shrink the shared font size until the label fits on one line
                            if (textLayoutResult.didOverflowWidth) {
                                // Each overflowing layout cuts the size by 10% and triggers
                                // another recomposition: 20sp, then 18sp, then 16.2sp, and so on
                                // until the label fits.
                                rideFontSize.value = rideFontSize.value * 0.9f
                            }
                        }
                    )
                }
            }

            // Scan starts a single ride. Its label shares the font size above, so an overflow here
            // also shrinks the group ride label.
            Button(
                onClick = {onRideClicked(RideType.SINGLE_RIDE)},
                modifier = Modifier.weight(0.4f),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor, contentColor = mainBackground),
                contentPadding = PaddingValues(horizontal = 22.dp, vertical = 13.dp),
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_scan),
                    contentDescription = null,
                    tint = mainBackground
                )
                Text(
                    text = stringResource(R.string.label_scan),
                    modifier = Modifier.padding(start = 13.dp),
                    color = mainBackground,
                    fontSize = rideFontSize.value,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    onTextLayout = { textLayoutResult ->
                        // Shrink the shared font size until the label fits on one line
                        if (textLayoutResult.didOverflowWidth) {
                            // Same shrink step as the group label; whichever label overflows first
                            // drives the size for both.
                            rideFontSize.value = rideFontSize.value * 0.9f
                        }
                    }
                )
            }
        }
    }
}
