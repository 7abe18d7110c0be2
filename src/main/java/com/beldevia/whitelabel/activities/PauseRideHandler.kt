package com.beldevia.whitelabel.activities

import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.Util

/**
 * Click handler for pause ride dialog pause button.
 *
 * Pauses the current ride.
 */
internal class PauseRideHandler (
    private val activity: HomeActivity,
) : Function1<Ride, Unit> {

    override operator fun invoke(ride: Ride) {
        // The location is read when pause is pressed and sent with the ride.
        val location = Util.getCurrentLocation(activity)
        activity.viewModel.rideViewModel.pauseRide(ride, location)
        // The dialog is hidden once pauseRide returns.
        activity.viewModel.shouldShowPauseDialog.value = false
    }
}
