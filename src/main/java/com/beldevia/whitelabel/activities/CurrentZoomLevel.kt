package com.beldevia.whitelabel.activities

import com.google.maps.android.compose.CameraPositionState

/**
 * Returns current camera position zoom level.
 *
 * @param [cameraPositionState]
 * @return the current zoom level as a float.
 */
private class CurrentZoomLevel (
    private val cameraPositionState: CameraPositionState
) : () -> Float {

    /**
     * Reads the live camera position on every call instead of a value captured at construction.
     */
    override fun invoke(): Float {
        return cameraPositionState.position.zoom
    }
}
