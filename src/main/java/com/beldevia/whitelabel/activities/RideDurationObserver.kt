/*
 * Recomputes a ride's elapsed seconds each time the observed lifecycle resumes, so the duration
 * state catches up after a pause.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.beldevia.whitelabel.models.Ride
import java.util.Date

private class RideDurationObserver(
    private val ride: Ride?,
    private val duration: MutableState<Long>,
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        when (event) {
            // Whole seconds since the ride's creation, truncated by integer division: 125400 ms
            // gives 125. Throws if the ride or its creation time is null. Other events are
            // ignored.
            Lifecycle.Event.ON_RESUME ->
                duration.value = (Date().time - ride!!.created!!.time) / 1000
            else -> Unit
        }
    }
}
