/*
 * Waits one second, then sets the ride's elapsed seconds plus one.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.runtime.MutableState
import com.beldevia.whitelabel.models.Ride
import java.util.Date
import kotlinx.coroutines.delay

private suspend fun tickRideDuration(
    ride: Ride?,
    duration: MutableState<Long>,
) {
    delay(1000)
    // For example, 9999 ms since creation gives 9 + 1 = 10. A null ride or time throws.
    duration.value = (Date().time - ride!!.created!!.time) / 1000 + 1
}
