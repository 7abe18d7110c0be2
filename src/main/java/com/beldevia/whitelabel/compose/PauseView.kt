/*
 * Renders the card shown while a ride is paused: the vehicle's icon and name, a countdown of the
 * pause time left, the pause price from the matching rate, a ring button and a button to start
 * riding again. The countdown lives in remembered state. It is seeded from the wall clock,
 * decremented once a second by a keyed LaunchedEffect, and recomputed from the wall clock on each
 * ON_RESUME through a lifecycle observer. When the count reaches zero or below,
 * onPauseMaxTimeReached is invoked. The buttons and the name label only forward the ride, vehicle
 * or name to callbacks supplied by the caller.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.draw.clip
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.Rate
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.TimeUtils
import kotlinx.coroutines.delay
import java.util.Date

/**
 * pauseMaxTime is in minutes, as the multiplication by 60 and 1000 shows; pausedRide supplies the
 * last pause start, the vehicle and the fleet, and rates is scanned for the entry matching that
 * vehicle type and fleet.
 */
@Composable
fun PauseView(
    modifier: Modifier = Modifier,
    pausedRide: Ride,
    pauseMaxTime: Int,
    rates: List<Rate>,
    onVehicleNameClicked: (vehicleName: String) -> Unit,
    onRingClicked: (vehicle: Vehicle?) -> Unit,
    onStartRideClicked: (selectedRide: Ride?) -> Unit,
    onPauseMaxTimeReached: () -> Unit,
    primaryColor: Color
) {
    // Remaining pause time in seconds
    var remainingDuration by remember {
        // Worked example: pauseMaxTime 30 gives 30 * 60 * 1000 = 1,800,000 ms; if the last pause
        // started 300,000 ms ago the remaining time is 1,500,000 ms, stored as 1500 seconds, with
        // any partial second dropped by integer division.
        val maxPauseTime = pauseMaxTime * 60 * 1000
        // Only the last entry of pauses is used, so the countdown measures from the most recent
        // pause start.
        val deltaTimeInMillis =
            Date().time - (pausedRide.pauses?.lastOrNull()?.startTime?.time ?: 0L)
        val remainingDurationMillis = maxPauseTime - deltaTimeInMillis
        mutableStateOf(remainingDurationMillis / 1000)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner so the observer is registered again if the owner changes, and
    // removed in onDispose so it does not outlive this composable.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // On resume a countdown still above zero is recomputed with the same formula
                    // as the initial value, so the elapsed time comes from the clock rather than
                    // from the number of ticks that ran; a countdown at or below zero is set to 0.
                    remainingDuration = if (remainingDuration > 0) {
                        val maxPauseTime = pauseMaxTime * 60 * 1000
                        val deltaTimeInMillis =
                            Date().time - (pausedRide.pauses?.lastOrNull()?.startTime?.time
                                ?: 0L)
                        val remainingDurationMillis = maxPauseTime - deltaTimeInMillis
                        remainingDurationMillis / 1000
                    } else 0L
                }

                else -> {}
            }
        }

        // A newly added observer is brought up to the owner's current state, so if the owner is
        // already resumed ON_RESUME arrives right away and the countdown is recomputed at once.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Keyed on remainingDuration: each decrement changes the key, which cancels this effect and
    // launches a new one, so every run waits one second and subtracts one, giving a one-second
    // tick. At zero or below the callback runs and nothing changes the key, so the ticking stops.
    LaunchedEffect(remainingDuration) {
        if (remainingDuration <= 0) {
            onPauseMaxTimeReached()
        } else {
            delay(1000)
            remainingDuration -= 1L
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 22.dp)
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = mainBackground,
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 18.dp)
                    .fillMaxWidth()
            ) {
                // The two columns have equal weight and split the row's width evenly, vehicle
                // details on the left and the countdown on the right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp),
                    horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.weight(1F),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(id = R.string.paused_title),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = textColorDark
                        )
                        Row(
                            modifier = Modifier
                                .padding(top = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            val context = LocalContext.current
                            // Vehicle types 10, 15 and 25 select the electric bike, scooter and
                            // tricycle drawables, and any other type or a missing vehicle falls
                            // back to the bike drawable; the chosen id goes to
                            // ImageUtils.getBrandColoredImage with the context, and the returned
                            // bitmap is converted for Compose.
                            Image(
                                bitmap = ImageUtils.getBrandColoredImage(
                                    context,
                                    when (pausedRide.vehicle?.type) {
                                        10 -> R.drawable.icon_electric_bike_big
                                        15 -> R.drawable.icon_scooter_big
                                        25 -> R.drawable.ic_tricycle_big
                                        else -> R.drawable.icon_bike_big
                                    }
                                ).asImageBitmap(), contentDescription = null
                            )
                            // The thunder badge, tinted with primaryColor, appears only for types
                            // 10 and 15, the types that use the electric bike and scooter icons.
                            if (pausedRide.vehicle?.type == 10
                                || pausedRide.vehicle?.type == 15
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_thunder),
                                    contentDescription = null,
                                    tint = primaryColor
                                )
                            }
                        }
                        // Modifier order matters: clipping before background keeps the gray fill
                        // inside the pill shape made by 50 percent corners, and the inner padding
                        // comes after the click handler so the whole pill, padding included, is
                        // tappable. A missing name shows and forwards an empty string.
                        Text(
                            text = pausedRide.vehicle?.name ?: "",
                            modifier = Modifier
                                .padding(top = 7.dp)
                                .clip(RoundedCornerShape(50))
                                .background(grayColorBG)
                                .clickWithRipple { onVehicleNameClicked(pausedRide.vehicle?.name ?: "") }
                                .padding(horizontal = 12.dp, vertical = 2.dp),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            color = textColorDark
                        )
                    }
                    Column(
                        modifier = Modifier.weight(1F),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Reads the countdown state, a number of seconds formatted by
                        // TimeUtils.longToTimeString, so this text recomposes on every tick.
                        Text(
                            text = TimeUtils.longToTimeString(remainingDuration),
                            modifier = Modifier.padding(top = 28.dp),
                            fontSize = 20.sp,
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold,
                            color = textColorDark
                        )
                        Text(
                            text = stringResource(id = R.string.time)
                                .uppercase(),
                            modifier = Modifier.padding(top = 10.dp),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold,
                            color = grayIconColor
                        )
                    }
                }

                Divider(modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp))

                // Remembered for these rates and this ride; a new list or ride starts again from null.
                val rate = remember(rates, pausedRide) { mutableStateOf<Rate?>(null) }

                // Every rate whose vehicle type and fleet both equal the ride's is assigned in
                // turn, so when several match, the last one in the list wins; a ride with a null
                // fleet never matches and the rate stays null.
                for (r in rates) {
                    if (pausedRide.vehicle?.type == r.vehicleType
                        && pausedRide.fleet != null
                        && pausedRide.fleet == r.fleet
                    ) {
                        rate.value = r
                    }
                }

                // With no matching rate the label uses 1 minute and passes a null price and
                // currency to the formatter.
                val pauseMinute = rate.value?.pauseMinute ?: 1f
                val pausePrice =
                    StringUtils.convertPriceDoubleToString(rate.value?.pausePrice, rate.value?.currency)
                // The format arguments go in the order price first, then minutes.
                Text(
                    text = stringResource(R.string.label_pause_price_for_min, pausePrice, pauseMinute),
                    modifier = Modifier.padding(start = 16.dp, top = 22.dp)
                )

                Row(
                    modifier = Modifier
                        .padding(start = 16.dp, top = 22.dp, end = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(22.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Hands the vehicle, which may be null, to the caller; this button is outlined
                    // in primaryColor over the card background, while the start button below is
                    // filled with it.
                    Button(
                        onClick = { onRingClicked(pausedRide.vehicle) },
                        modifier = Modifier.weight(1F),
                        shape = RoundedCornerShape(8.dp),
                        border = BorderStroke(2.dp, primaryColor),
                        colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 13.dp)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.icon_ring),
                            contentDescription = null,
                            tint = primaryColor
                        )
                        Text(
                            text = stringResource(R.string.ring),
                            modifier = Modifier.padding(start = 13.dp),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = textColorDark
                        )
                    }
                }
            }
        }

        // Sits outside the card, below it in the outer column, and passes the whole paused ride
        // back to the caller.
        Button(
            onClick = { onStartRideClicked(pausedRide) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 22.dp, top = 22.dp, end = 22.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 16.dp)
        ) {
            // pauseViewStartLabel returns a function that is invoked with this Button's RowScope
            // as its argument, so the label is laid out inside the button's content row.
            pauseViewStartLabel()(this)
        }
    }
}

@Preview
@Composable
fun PreviewPauseView() {
    // The ride has no pauses, so the countdown starts negative and onPauseMaxTimeReached is called
    // immediately. With an empty rate list, the price label uses the fallback values.
    val ride = Ride().apply {
        // Type 10 makes the preview show the electric bike icon together with the thunder badge.
        this.vehicle = Vehicle().apply {
            this.id = "1234"
            this.name = "Jordan's Scooter"
            this.type = 10
        }
    }

    PauseView(
        pausedRide = ride,
        pauseMaxTime = 30,
        rates = emptyList(),
        onVehicleNameClicked = { },
        onRingClicked = { },
        onStartRideClicked = { },
        onPauseMaxTimeReached = { },
        primaryColor = primaryColor
    )
}
