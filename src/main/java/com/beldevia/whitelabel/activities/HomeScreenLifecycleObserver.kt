/*
 * Ties the home view model to the activity lifecycle. Creation and every resume set up the socket,
 * zone observation and the location request; destruction calls the view model's onDestroy.
 */
package com.beldevia.whitelabel.activities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class HomeScreenLifecycleObserver(private val activity: HomeActivity) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Both events run this block, so a fresh start calls each setup method twice, once on
            // create and again on the first resume.
            Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_CREATE -> {
                activity.viewModel.setupSocket()
                activity.viewModel.observeZoneList(activity.app.settings)
                activity.viewModel.getCurrentLocation()
            }
            Lifecycle.Event.ON_DESTROY -> {
                activity.viewModel.onDestroy()
            }
            else -> {
            }
        }
    }
}
