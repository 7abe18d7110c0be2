/*
 * A callback pair: showRoute takes the target vehicle, and removeRoute takes nothing.
 */
package com.beldevia.whitelabel.interfaces

import com.beldevia.whitelabel.models.Vehicle

/** Draws or clears the walking route to a vehicle on the map. */
interface RouteListener {
    fun showRoute(vehicle: Vehicle)
    fun removeRoute()
}
