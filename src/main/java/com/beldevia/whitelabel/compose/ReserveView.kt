/*
 * Lays out the reserved-vehicle card: a brand-tinted vehicle icon, the vehicle name and, when a
 * rate for its type exists, the scan and ride prices, beside the time text, with three equal-width
 * buttons below. It computes no state of its own. Every action goes out through a callback, and
 * the start button always asks for a single ride.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.models.Rate
import com.beldevia.whitelabel.models.ReservedVehicle
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.Util

/**
 * The reservation panel: the reserved vehicle (tap its name to copy it), the time left, its rate,
 * and ring, cancel and start.
 */
@Composable
fun ReserveView(
    modifier: Modifier = Modifier,
    vehicle: ReservedVehicle?,
    time: String,
    rates: List<Rate>,
    onCopy: (String) -> Unit,
    onRing: () -> Unit,
    onCancel: () -> Unit,
    onRide: (RideType?) -> Unit,
    primaryColor: Color,
) = Card(modifier.padding(22.dp).fillMaxWidth(), shape = RoundedCornerShape(16.dp), backgroundColor = mainBackground, elevation = 4.dp) {
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is picked from the vehicle type, which is null when vehicle is null, and
            // tinted through ImageUtils with the current context.
            Image(ImageUtils.getBrandColoredImage(LocalContext.current, Util.vehicleIcon(vehicle?.type)).asImageBitmap(), null)
            Column(Modifier.padding(start = 16.dp).weight(1f)) {
                // With no vehicle the name shows empty, and a tap passes an empty string to
                // onCopy.
                Text(vehicle?.name ?: "", Modifier.clickable { onCopy(vehicle?.name ?: "") }, textColorDark, 18.sp, fontWeight = FontWeight.Bold)
                // Only the first rate whose vehicleType equals the vehicle's type is used; with no
                // match, the rate line is left out.
                rates.firstOrNull { it.vehicleType == vehicle?.type }?.let {
                    // rideMinute is truncated by toInt, so 2.9 minutes shows as 2.
                    Text(stringResource(R.string.label_rate_with_minute_count, StringUtils.convertPriceDoubleToString(it.scanPrice, it.currency),
                        StringUtils.convertPriceDoubleToString(it.ridePrice, it.currency), it.rideMinute.toInt()), color = textColorDark, fontSize = 12.sp)
                }
            }
            // time is shown exactly as passed in, in the primary colour.
            Text(time, color = primaryColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(9.dp)) {
            // Ring and cancel share mainBackground as their colour; start uses primaryColor
            // instead.
            val colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground)
            // Each content lambda is invoked with the button's RowScope as its receiver, and
            // weight(1f) on all three buttons splits the row evenly.
            Button(onRing, Modifier.weight(1f), colors = colors) { RingItem(primaryColor)(this) }
            Button(onCancel, Modifier.weight(1f), colors = colors) { reserveViewCancelLabel()(this) }
            // This button always passes SINGLE_RIDE to onRide.
            Button({ onRide(RideType.SINGLE_RIDE) }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor)) {
                reserveViewStartLabel()(this)
            }
        }
    }
}
