/*
 * Waits one second, then sets the duration to the ride's elapsed whole seconds plus one.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.runtime.MutableState
import com.beldevia.whitelabel.models.Ride
import java.util.Date
import kotlinx.coroutines.delay

suspend fun groupRideItemViewTicker(ride: Ride, duration: MutableState<Long>) {
    delay(1000)
    val currentDate = Date()
    // For example, 4999 ms elapsed gives 4 + 1 = 5.
    duration.value = (currentDate.time - ride.created!!.time) / 1000 + 1
}
