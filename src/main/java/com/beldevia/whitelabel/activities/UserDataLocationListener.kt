/*
 * Stops the updates and clears Home's listening flag before anything else, so a later fix does not
 * load again. The fix is then stored and shown as [latitude, longitude], and user data is fetched
 * for it.
 */
package com.beldevia.whitelabel.activities

import android.location.Location
import android.location.LocationListener

/** Home's one-off GPS listener: the first fix is kept as the last location and loads the user data. */
class UserDataLocationListener(private val activity: HomeActivity) : LocationListener {
    override fun onLocationChanged(location: Location) {
        val latLng = listOf(location.latitude, location.longitude)
        activity.mLocationManager?.removeUpdates(this)
        activity.activeLocationListener = false
        activity.app.storage.lastLocation = latLng
        activity.viewModel.showPlace(latLng)
        activity.viewModel.userViewModel.getUserData(activity, latLng[0], latLng[1], true)
    }
}
