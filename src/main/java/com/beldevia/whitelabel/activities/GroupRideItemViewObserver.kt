/*
 * Recomputes a ride's elapsed whole seconds each time the observed lifecycle resumes, so the
 * duration state catches up after time spent paused; other events are ignored.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.beldevia.whitelabel.models.Ride
import java.util.Date

class GroupRideItemViewObserver(private val ride: Ride, private val duration: MutableState<Long>):
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                val currentDate = Date()
                // created must be non-null. The integer division truncates, so 2500 ms elapsed
                // gives 2.
                duration.value = (currentDate.time - ride.created!!.time) / 1000
            }
            else -> {
            }
        }
    }
}
