/*
 * Draws a map marker in Compose as a vertical stack: an optional discount pill, an optional
 * battery bar, then a pin holding a brand-colored vehicle image and an optional gift badge.
 * MarkerView keeps no state of its own and reads only its parameters, and the preview calls it
 * with fixed values.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.util.ImageUtils

@Preview(showBackground = true, showSystemUi = false)
@Composable
fun PreviewMarkerView() {
    // Arguments are positional: batteryLevel 75, isGift false, shouldShowDiscountLabel true,
    // giftDiscount 40. Type 15 shows a bar filled to 0.75, but no discount pill appears because
    // isGift is false.
    MarkerView(charger = true, _name = "", type = 15, state = 5,(75
        ),false, true, 40, primaryColor)
}

@Composable
fun MarkerView(
    charger: Boolean, _name: String, type: Int, state: Int, batteryLevel: Int,
    isGift: Boolean, shouldShowDiscountLabel: Boolean, giftDiscount: Int,
    primaryColor: Color
) {
    // The alpha sits on the outer Box, so the pill, bar, pin and badge all fade together.
    Box( // todo use a canvas?
        // state 35 is drawn faded
        modifier = Modifier.alpha(if (state == 35) 0.2f else 1f)
    ) {
        Column( horizontalAlignment = Alignment.CenterHorizontally ) {
            // The pill needs both flags, while the gift badge further down needs only isGift. With
            // giftDiscount 40 it reads "40% Off".
            if (isGift && shouldShowDiscountLabel) {
                Text(
                    text = "$giftDiscount% Off",
                    modifier = Modifier
                        .width(52.dp)
                        .clip(RoundedCornerShape(50))
                        .background(primaryColor)
                        .padding(2.dp),
                    color = Color.White,
                    fontSize = 9.sp,
                    textAlign = TextAlign.Center,
                )
            }
            if (type == 10 || type == 15) {
                // Progress is batteryLevel divided by 100, so a level of 75 fills three quarters
                // of the 35dp-wide bar.
                LinearProgressIndicator(
                    progress = batteryLevel / 100f,
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .size(35.dp, 6.dp)
                        .border(1.dp, primaryColor, RoundedCornerShape(50)),
                    color = primaryColor,
                    backgroundColor = Color.White,
                    strokeCap = StrokeCap.Round,
                )
            }

            // Box stacks its children in declaration order, so the pin is drawn first, the vehicle
            // image over it and the gift badge on top.
            Box(Modifier.padding(top = 2.dp).size(50.dp)) {
                Icon(
                    painter = painterResource(R.drawable.icon_pin_with_shadow),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    tint = Color.Unspecified,
                )
                // Any type other than 25, 15 or 10 falls back to icon_bike. Only 10 and 15 also
                // get the battery bar above.
                val vehicleImage = when (type) {
                    25 -> R.drawable.ic_tricycle
                    15 -> R.drawable.icon_electric_scooter
                    10 -> R.drawable.icon_electric_bike
                    else -> {
                        R.drawable.icon_bike
                    }
                }
                // The two paddings add up, leaving a 30dp by 20dp area inside the 50dp box, which
                // is 10dp from each side and the top and 20dp from the bottom.
                Image(
                    bitmap = ImageUtils.getBrandColoredImage( LocalContext.current, vehicleImage ).asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(10.dp)
                        .padding( bottom = 10.dp )
                )
                if (isGift) {
                    // The negative y offset lifts the badge 2dp above the box's top-left corner,
                    // and it is tinted with primaryColor.
                    Icon(
                        painter = painterResource(R.drawable.gift_solid),
                        modifier = Modifier
                            .offset(y = (-2).dp)
                            .size(15.dp)
                            .align(Alignment.TopStart),
                        contentDescription = null,
                        tint = primaryColor,
                    )
                }
            }
        }
    }
}
