/*
 * Observes a lifecycle and, on each resume, stores the ride's elapsed time in whole seconds into a
 * shared state. Every other lifecycle event is ignored.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.beldevia.whitelabel.models.Ride
import java.util.Date

internal class SingleRideViewObserver(
    private val ride: Ride,
    private val durationDelegate: MutableState<Long>,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                val now = Date()
                // A missing creation date falls back to now, which gives 0. A ride created 90,500
                // ms ago yields 90 because of integer division.
                durationDelegate.value = (now.time - (ride.created?.time ?: now.time)) / 1000
            }

            else -> {}
        }
    }
}
