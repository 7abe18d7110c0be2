package com.beldevia.whitelabel.activities

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

/**
 * Custom function to center map to current user location.
 *
 * @param cameraPositionState The camera position state.
 * @param currentLocation The current user location, or null if unknown.
 */
private suspend fun centerOnCurrentLocation(
    cameraPositionState: CameraPositionState,
    currentLocation: State<LatLng?>,
) {
    // An unknown location falls back to 0,0. Zoom 17 with tilt and bearing 0 gives a top-down
    // view.
    val cameraUpdate = CameraUpdateFactory.newCameraPosition(
        CameraPosition(currentLocation.value ?: LatLng(0.0, 0.0), 17f, 0f, 0f)
    )
    // Suspends for the 1000 ms animation, so it must run in a coroutine.
    cameraPositionState.animate(cameraUpdate, 1000)
}
