/*
 * Shows a card that asks the rider to confirm a ride pause, with the maximum pause length and the
 * per-minute pause price taken from the rate that matches the ride's vehicle type and fleet.
 * PauseDialog scans the given rates on every composition and keeps the match in remembered state,
 * then builds an icon, two text lines and two buttons from it. The dialog does not close itself:
 * the left button only calls onCancelClicked, and the right one hands the same Ride to
 * onPauseClicked. PreviewPauseDialog renders it with a sample ride and no rates, so every
 * rate-based value falls back to its default.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.Rate
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.StringUtils
import java.util.Date

@Preview(showBackground = true)
@Composable
fun PreviewPauseDialog() {

    var ride: Ride? = Ride()
    ride?.applyDiscountNumber = (15)

    val vc = Vehicle()
    vc.id = "1234"
    vc.name = "Alex's Scooter"
    vc.passCode = "7823"
    vc.created = Date()

    // Sample values that only fill the preview; the dialog itself reads just the vehicle's type
    // and the ride's fleet.
    ride?.calories = 10000f
    ride?.duration = 5000

    vc.type = 10
    vc.gift = true
    vc.giftDiscount = (50)

    if (ride != null) {
        ride.vehicle = vc
    }

    // With no rates nothing matches, so the title shows 0 minutes and the price line gets a null
    // price and currency with a unit of 1f.
    val rates = emptyList<Rate>()

    PauseDialog(
        ride = ride!!,
        rates = rates,
        primaryColor = primaryColor,
        onPauseClicked = { },
        onCancelClicked = { }
    )
}

@Composable
fun PauseDialog(
    modifier: Modifier = Modifier,
    ride: Ride,
    rates: List<Rate>,
    primaryColor: Color,
    onPauseClicked: (Ride) -> Unit,
    onCancelClicked: () -> Unit
) {

    // The state is remembered and never reset, so a rate matched in an earlier composition stays
    // shown if a later pass finds no match. If several rates match, the last one in the list wins
    // because the loop keeps overwriting.
    val rate = remember { mutableStateOf<Rate?>(null) }

    // Pick the rate matching the ride's vehicle type and fleet
    for(r in rates) {
        // A ride without a vehicle never selects a rate.
        if(ride.vehicle != null && r.vehicleType == ride.vehicle!!.type) {
            // Both fleets must be non-null and equal. A rate whose fleet is null cannot match,
            // even when the ride's fleet is null too.
            if(ride.fleet != null && ride.fleet ==  r.fleet) {
                rate.value = r
            }
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {

        Card(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(35.dp),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = Color.White,
        ) {

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The image has a null contentDescription, so accessibility services treat it as
                // decoration. The helper's result is converted with asImageBitmap, so it must be
                // an Android Bitmap.
                Image(
                    bitmap = ImageUtils.getBrandColoredImage(
                        LocalContext.current,
                        R.drawable.icon_big_time
                    ).asImageBitmap(),
                    contentDescription = null,
                )

                Text(
                    modifier = Modifier.padding(start = 30.dp, end = 30.dp, top = 16.dp),
                    text = stringResource(id = R.string.title_pause_dialog, rate.value?.maxPauseMinutes ?: 0),
                    fontSize = 20.sp,
                    color = colorResource(id = R.color.dark_title_text_color),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Text(

                    modifier = Modifier.padding(start = 30.dp, end = 30.dp, top = 16.dp),
                    text = stringResource(
                        R.string.label_pause_price_for_min,
                        StringUtils.convertPriceDoubleToString(rate.value?.pausePrice, rate.value?.currency),
                        rate.value?.pauseMinute ?: 1f
                    ),
                    fontSize = 18.sp,
                    color = colorResource(id = R.color.dis_text_color),
                    textAlign = TextAlign.Center
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Absolute.spacedBy(10.dp)
                ) {

                    // The white fill with a primaryColor border sets the cancel action apart from
                    // the filled pause button.
                    Button(
                        modifier = Modifier
                            .weight(1f),
                        border = BorderStroke(2.dp, primaryColor),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.White),
                        onClick = { onCancelClicked() }
                    ) {
                        Text(
                            text = stringResource(id = R.string.label_pause_later),
                            fontSize = 17.sp
                        )
                    }

                    Button(
                        modifier = Modifier
                            .weight(1f),
                        colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
                        onClick = { onPauseClicked(ride) }
                    ) {
                        Text(
                            text = stringResource(id = R.string.label_pause),
                            fontSize = 17.sp,
                            color = Color.White
                        )
                    }
                }
            }
        }
    }
}
