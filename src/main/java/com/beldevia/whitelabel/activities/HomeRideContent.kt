/*
 * Builds Compose pieces for Home's group-ride list, ride page and review results.
 * groupRideListItems turns the rides into lazy list rows through HomeActivity's GroupRideItemView;
 * each row gets a 1-based number, a click that passes its 0-based index, and whether it is the
 * last row. calculateDuration counts whole seconds since startTime when there is one, e.g. a ride
 * started 90.5 s ago gives 90, and otherwise falls back to the stored duration. Stat, a value over
 * its label, is shared by the results row and the ride page. The page's buttons call back into
 * HomeActivity to ring the vehicle or end the ride.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.mainBackground
import com.beldevia.whitelabel.compose.textColorDark
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.TimeUtils
import com.beldevia.whitelabel.util.Util
import java.util.Date

/** The group rides as list rows, numbered from 1; a row's map icon opens that ride's details. */
fun groupRideListItems(rides: List<Ride>, activity: HomeActivity, onItemClicked: (Int) -> Unit): LazyListScope.() -> Unit = {
    itemsIndexed(rides) { index, ride ->
        activity.GroupRideItemView(ride, index + 1, { onItemClicked(index) }, index == rides.lastIndex)
    }
}

/** Seconds ridden: from the start time to now, else the stored duration. */
fun calculateDuration(startTime: Date?, duration: Long): Long? =
    startTime?.let { (Date().time - it.time) / 1000 } ?: duration

/**
 * One line, drawn in the main background color, for the primary-colored end button.
 */
@Composable
fun RowScope.GroupRideEndText() =
    Text(text = stringResource(R.string.end_ride), color = mainBackground, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)

@Composable
fun onMapIcon(): Painter = painterResource(R.drawable.icon_pin_with_shadow)

/** One value of the ride's results under its label. */
@Composable
private fun RowScope.Stat(label: Int, value: String) = Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
    // Each Stat has weight 1, so the three Stats in the results row each take a third of it.
    Text(text = value, color = textColorDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    // Kotlin's uppercase() ignores the locale, so labels come out the same on every device.
    Text(text = stringResource(label).uppercase(), color = textColorDark, fontSize = 12.sp)
}

/** The finished ride's time, distance (in the unit of measure) and points. */
@Composable
fun LeaveAReviewResultsContent(duration: Long, distance: Float, calories: Float, activity: HomeActivity) =
    Row(Modifier.fillMaxWidth().padding(10.dp)) {
        Stat(R.string.time, TimeUtils.longToTimeString(duration))
        // Reads the unit from App.instance.settings, so App.onCreate must have run before this
        // composes.
        Stat(R.string.distance_nav, Util.getFormatter().format(Util.getMeasuredDistanceKMToMile(distance)) + " " + App.instance.settings.uom)
        // toInt() cuts toward zero: 12.9 shows as 12.
        Stat(R.string.points, calories.toInt().toString())
    }

/** A group ride's page: its vehicle, the time ridden (ticking), ring and end ride; back to the list. */
@Composable
fun RideDetailContent(ride: Ride?, activity: HomeActivity, onBackPressed: () -> Unit, duration: MutableState<Long?>) =
    Column(Modifier.padding(16.dp)) {
        // A null content description gives the arrow no spoken label.
        IconButton(onClick = onBackPressed) { Icon(Icons.Filled.ArrowBack, null) }
        // With no ride or no vehicle, the name is empty.
        Text(text = ride?.vehicle?.name ?: "", color = textColorDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The caller updates duration, and each change recomposes this row; null shows as 0.
        Row(Modifier.padding(vertical = 10.dp)) { Stat(R.string.time, TimeUtils.longToTimeString(duration.value ?: 0)) }
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
            // A ride with no vehicle passes null to ring.
            Button(onClick = { activity.ring(ride?.vehicle) }, Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground)) {
                Text(stringResource(R.string.ring), color = textColorDark)
            }
            // With no ride the button does nothing; a ride without a groupId ends with an empty
            // id.
            Button(onClick = { ride?.let { activity.onClickEndRide(it, it.groupId ?: "", EndType.GROUP_RIDE_END) } }, Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(backgroundColor = activity.primaryColor)) { GroupRideEndText() }
        }
    }
