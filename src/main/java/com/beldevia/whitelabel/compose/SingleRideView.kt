/*
 * Renders the card for one ride in progress, with the end-ride button below it, and hands every
 * user action back to the caller through the callbacks. Elapsed seconds live in a remembered state
 * that two things overwrite from ride.created: a one-second LaunchedEffect loop and an ON_RESUME
 * lifecycle observer. The card body is built only when the ride's vehicle has an id. Inside it,
 * from top to bottom, come the vehicle icon, the passcode, the unlock button, the stats row, the
 * matched rate with any discount, and the ring and pause buttons. A preview composable feeds it a
 * hand-built ride and an empty rate list.
 */
package com.beldevia.whitelabel.compose

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.models.Rate
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.TimeUtils
import java.util.Date
import kotlinx.coroutines.delay

/**
 * Reads ride and rates without changing them; its own state is only the elapsed-seconds counter,
 * the unlock label size and the matched rate. shouldShowPause has an effect only when the ride's
 * pause list is non-null and empty.
 */
@Composable
fun SingleRideView(
    modifier: Modifier,
    ride: Ride,
    primaryColor: Color,
    rates: List<Rate>,
    shouldShowPause: Boolean,
    onVehicleNameClicked: (vehicleName: String) -> Unit,
    onUnlockClicked: (Ride) -> Unit,
    onPauseClicked: () -> Unit,
    onRingClicked: (Ride) -> Unit,
    onEndRideClicked: (Ride, EndType) -> Unit
) {
    // Starts from ride.duration, so the first frame shows the stored value before the first tick;
    // a null here makes the time text fall back to the fixed "05:12" string.
    var duration = remember {
        mutableStateOf<Long?>(ride.duration)
    }
    // The effect is keyed on the counter itself. Each write gives a new key, so Compose cancels
    // and relaunches the effect, which makes it tick about once a second. A write that leaves the
    // value unchanged keeps the same key, and no further tick is scheduled.
    LaunchedEffect(duration.value) {
        delay(1000)
        // Whole seconds since ride.created, rounded down, plus one. For a ride created 90,500 ms
        // ago this gives 90 + 1 = 91; with no created date both sides are the current time, giving
        // 1.
        duration.value = (Date().time - (ride.created?.time ?: Date().time)) / 1000 + 1L
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Registered per lifecycle owner and removed in onDispose, so a new owner or leaving
    // composition does not leave an old observer attached.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Recomputes at once with the same formula, so the counter catches up after the
                // screen resumes instead of waiting for the next delayed tick.
                duration.value = (Date().time - (ride.created?.time ?: Date().time)) / 1000 + 1L
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 22.dp),
    ) {
        Card(
            modifier = Modifier
                .padding(bottom = 22.dp)
                .fillMaxWidth()
                .padding(horizontal = 22.dp),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = mainBackground,
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 18.dp),
            ) {
                // Everything inside the card, stats and buttons included, is composed only when
                // the vehicle and its id are non-null; otherwise the card is empty and only the
                // end-ride button below can be used.
                ride.vehicle?.id?.let {
                    val vehicleType = ride.vehicle?.type
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 24.dp, end = 24.dp),
                        horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(R.string.label_you_are_riding),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = textColorDark
                            )
                            Row(
                                modifier = Modifier.padding(top = 8.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                val context = LocalContext.current
                                // When getBrandColoredImage returns null, the plain icon_bike_big
                                // resource is decoded instead, so Image always gets a bitmap. Type
                                // 10 selects the electric bike drawable, 15 the scooter and 25 the
                                // tricycle; any other value, null included, selects the bike.
                                val drawableBitmap = ImageUtils.getBrandColoredImage(
                                    context,
                                    when (vehicleType) {
                                        10 -> R.drawable.icon_electric_bike_big
                                        15 -> R.drawable.icon_scooter_big
                                        25 -> R.drawable.ic_tricycle_big
                                        else -> R.drawable.icon_bike_big
                                    },
                                )?.asImageBitmap() ?: BitmapFactory.decodeResource(
                                    LocalContext.current.resources,
                                    R.drawable.icon_bike_big
                                ).asImageBitmap()
                                Image(
                                    bitmap = drawableBitmap,
                                    contentDescription = null
                                )
                                // The thunder icon, tinted with primaryColor, is added only for
                                // types 10 and 15.
                                if (vehicleType == 10 || vehicleType == 15) {
                                    Icon(
                                        painter = painterResource(id = R.drawable.ic_thunder),
                                        contentDescription = null,
                                        tint = primaryColor
                                    )
                                }
                            }
                            Text(
                                text = ride.vehicle?.name ?: "",
                                modifier = Modifier
                                    .padding(top = 7.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(grayColorBG)
                                    .clickWithRipple {
                                        // Passes the vehicle name shown here, or an empty
                                        // string when it is absent.
                                        onVehicleNameClicked(ride.vehicle?.name ?: "")
                                    }
                                    .padding(horizontal = 12.dp, vertical = 2.dp),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                color = textColorDark
                            )
                        }
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The passcode header and digit boxes appear only for a passcode of
                            // exactly four characters; a null, shorter or longer code hides the
                            // whole block.
                            if (ride.vehicle?.passCode?.length == 4) {
                                Text(
                                    text = stringResource(R.string.passcode),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = textColorDark
                                )
                                Row(
                                    modifier = Modifier
                                        .padding(top = 9.dp),
                                    horizontalArrangement = Arrangement.Absolute.spacedBy(5.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    content = {
                                        ride.vehicle!!.passCode!!.forEach {
                                            // One rounded box per character, each at least 30 dp
                                            // wide, so a code such as 7823 renders as four boxes
                                            // spaced 5 dp apart.
                                            Text(
                                                it.toString(),
                                                modifier = Modifier
                                                    .widthIn(30.dp)
                                                    .clip(RoundedCornerShape(8.dp))
                                                    .background(grayColorBG)
                                                    .padding(vertical = 5.dp),
                                                fontSize = 20.sp,
                                                color = textColorDark,
                                                textAlign = TextAlign.Center,
                                            )
                                        }
                                    }
                                )
                            }
                            // Remembered so that the reduced font size survives recomposition
                            // instead of resetting to 16 sp.
                            var unlockSize = remember { mutableStateOf(16.sp) }
                            Button(
                                onClick = { onUnlockClicked(ride) },
                                modifier = Modifier
                                    .padding(top = 8.dp)
                                    .width(155.dp),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = primaryColor
                                ),
                                contentPadding = PaddingValues(5.dp)
                            ) {
                                // maxLines = 1 keeps the label on one line, so text that is too
                                // long shows up as width overflow, which the handler below
                                // detects.
                                Text(
                                    text = stringResource(R.string.unlock),
                                    fontSize = unlockSize.value,
                                    maxLines = 1,
                                    onTextLayout = { textLayoutResult ->
                                        // Shrink the label until it fits the button
                                        if (textLayoutResult.didOverflowWidth) {
                                            // Each overflow causes another layout at 90% of the
                                            // size, so 16 sp becomes 14.4, then 12.96, until the
                                            // single line fits.
                                            unlockSize.value = unlockSize.value * 0.9f
                                        }
                                    },
                                )
                            }
                        }
                    }
                    Row(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 30.dp, end = 16.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = duration.value?.let { TimeUtils.longToTimeString(it) } ?: "05:12",
                                fontSize = 20.sp,
                                color = textColorDark
                            )
                            Text(
                                text = stringResource(R.string.time).uppercase(),
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 5.dp),
                                color = grayIconColor
                            )
                        }
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Distance and calories are printed with plain toString and no
                            // formatting, so calories of 10000f show as 10000.0; calories sit
                            // under the points label in primaryColor.
                            Text(
                                text = ride.distance.toString(),
                                fontSize = 20.sp,
                                color = textColorDark
                            )
                            Text(
                                text = stringResource(R.string.distance_nav).uppercase(),
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 5.dp),
                                color = grayIconColor
                            )
                        }
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = ride.calories.toString(),
                                fontSize = 20.sp,
                                color = primaryColor
                            )
                            Text(
                                text = stringResource(R.string.points).uppercase(),
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 5.dp),
                                color = grayIconColor
                            )
                        }
                    }

                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 26.dp),
                    )
                    // Reassigned during composition: the last rate in rates whose vehicleType
                    // equals the ride's vehicle type and whose fleet equals a non-null ride fleet
                    // wins. Because the state is remembered, a match found in an earlier pass is
                    // kept when a later pass finds none.
                    var rate = remember { mutableStateOf<Rate?>(null) }
                    rates.forEach {
                        if (ride.vehicle?.type == it.vehicleType
                            && ride.fleet != null
                            && ride.fleet == it.fleet
                        ) {
                            rate.value = it
                        }
                    }
                    Row(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 22.dp, end = 16.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With no matched rate, both prices are formatted from null values and the
                        // minute count falls back to 1; a matched rideMinute is truncated with
                        // toInt.
                        Text(
                            text = stringResource(
                                R.string.label_rate_with_minute_count,
                                StringUtils.convertPriceDoubleToString(
                                    rate.value?.scanPrice,
                                    rate.value?.currency,
                                ),
                                StringUtils.convertPriceDoubleToString(
                                    rate.value?.ridePrice,
                                    rate.value?.currency,
                                ),
                                rate.value?.rideMinute?.toInt() ?: 1,
                            ),
                            maxLines = 1,
                        )
                        // If ride discount or vehicle discount is applied, show text
                        if ((ride.applyDiscountNumber ?: 0) > 0
                            || ride.vehicle?.gift == true
                        ) {
                            // A positive applyDiscountNumber wins over the vehicle gift discount;
                            // the preview's ride value of 15 and gift of 50 give a 15 label. The
                            // gift value is used only when the ride number is null, zero or
                            // negative and gift is true, and a null result prints as 0.
                            var discount = if ((ride.applyDiscountNumber ?: 0) > 0) {
                                ride.applyDiscountNumber
                            } else {
                                ride.vehicle?.giftDiscount
                            }
                            // The percent sign is passed as a format argument rather than written
                            // into the string resource.
                            Text(
                                text = stringResource(
                                    R.string.label_ride_view_discount,
                                    discount ?: 0,
                                    "%"
                                ),
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 22.dp, end = 16.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(22.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The ring button is always shown; when the pause button is also present,
                        // the two take equal weight shares of the row.
                        Button(
                            onClick = { onRingClicked(ride) },
                            modifier = Modifier
                                .weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            border = BorderStroke(1.dp, primaryColor),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = mainBackground
                            ),
                            contentPadding = PaddingValues(vertical = 13.dp)
                        ) {
                            // RingItem(primaryColor) is invoked with this button's RowScope as
                            // receiver to fill the button's content.
                            RingItem(primaryColor)(this)
                        }
                        // Pause is offered only when pauses is non-null and empty and the caller
                        // allows it; a null list hides the button just as a non-empty one does.
                        if (ride.pauses?.isEmpty() == true) {
                            if (shouldShowPause) {
                                Button(
                                    onClick = { onPauseClicked() },
                                    modifier = Modifier
                                        .weight(1f),
                                    shape = RoundedCornerShape(8.dp),
                                    border = BorderStroke(1.dp, primaryColor),
                                    colors = ButtonDefaults.buttonColors(
                                        backgroundColor = mainBackground
                                    ),
                                    contentPadding = PaddingValues(vertical = 13.dp)
                                ) {
                                    PauseItem(primaryColor)(this)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sits outside the card, so it is shown even when the vehicle check above left the card
        // empty; it always reports EndType.SINGLE_RIDE_END.
        Button(
            onClick = { onEndRideClicked(ride, EndType.SINGLE_RIDE_END) },
            modifier = Modifier
                .padding(start = 22.dp, end = 22.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
            contentPadding = PaddingValues(vertical = 16.dp),
        ) { singleRideViewEndRideLabel()(this) }
    }
}

@Preview
@Composable
fun SingleRideViewPreview() {
    // Sets both discount sources, so the label shows 15. Type 10 shows the electric icon with the
    // thunder badge, and the four-digit passcode shows its boxes. The empty rate list makes the
    // rate line use the no-match defaults. Only the vehicle gets a created date, so the counter
    // shows 5000 at first and 1 after the first tick, and then stops changing.
    val ride = Ride()
    ride.applyDiscountNumber = 15
    val vehicle = Vehicle()
    vehicle.id = "1234"
    vehicle.name = "Alex's Scooter"
    vehicle.passCode = "7823"
    vehicle.created = Date()
    ride.calories = 10000f
    ride.duration = 5000L
    vehicle.type = 10
    vehicle.gift = true
    vehicle.giftDiscount = 50
    ride.vehicle = vehicle
    // The four empty lambdas fill, in order, the vehicle-name, unlock, pause and ring callbacks,
    // and the trailing lambda is onEndRideClicked.
    SingleRideView(
        Modifier,
        ride,
        primaryColor,
        emptyList(),
        true,
        {},
        {},
        {},
        {},
    ) { _, _ -> }
}
