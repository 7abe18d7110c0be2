/*
 * Moves the map camera to the current location in two one-second animations, to zoom 17 and then
 * zoom 18, with no tilt or bearing; an unknown location falls back to 0,0.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.runtime.State
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.delay

suspend fun animateCameraToLocation(cameraPositionState: CameraPositionState, currentLocation: State<LatLng?>) {
    cameraPositionState.animate(
        CameraUpdateFactory.newCameraPosition(CameraPosition(currentLocation.value ?: LatLng(0.0, 0.0), 17f, 0f, 0f)),
        1000
    )
    // animate suspends until its animation finishes, so this adds a one-second pause before the
    // second zoom.
    delay(1000)
    // The location is read again, it may have changed during the first animation
    cameraPositionState.animate(
        CameraUpdateFactory.newCameraPosition(CameraPosition(currentLocation.value ?: LatLng(0.0, 0.0), 18f, 0f, 0f)),
        1000
    )
}
