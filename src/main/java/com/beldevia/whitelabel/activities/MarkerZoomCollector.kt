package com.beldevia.whitelabel.activities

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the camera zoom level.
 *
 * Propagates it to the VM.
 *
 * @param activity [HomeActivity]
 */
private class MarkerZoomCollector (
    private val activity: HomeActivity
) : FlowCollector<Float> {

    /**
     * Each emitted zoom level triggers a marker update in the view model.
     */
    override suspend fun emit(value: Float) {
        activity.viewModel.updateMarkers(zoom = value)
    }
}
