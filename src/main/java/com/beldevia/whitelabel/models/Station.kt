/*
 * Groups a station's vehicles into bikes and ebikes lists. The set and remove methods keep each
 * list free of duplicate ids.
 */
package com.beldevia.whitelabel.models

import com.google.android.gms.maps.model.LatLng

/**
 * A parking station with the vehicles parked at it, bikes and e-bikes apart.
 */
class Station(
    var id: String = "",
    var name: String? = null,
    var snippet: String? = null,
    var location: VLocation = VLocation(),
    var bikes: MutableList<Vehicle> = mutableListOf(),
    var ebikes: MutableList<Vehicle> = mutableListOf()
) {
    /**
     * Uses the same swap as Vehicle.position: coordinates [44.5, 40.2] give latitude 40.2 and
     * longitude 44.5, and a missing entry becomes 0.0.
     */
    val position: LatLng
        get() = LatLng(location.coordinates.getOrElse(1) { 0.0 }, location.coordinates.getOrElse(0) { 0.0 })

    /**
     * The same id counts as the same vehicle, so a repeat call adds nothing and the existing entry
     * keeps its old data.
     */
    fun setBike(vehicle: Vehicle) {
        if (bikes.none { it.id == vehicle.id }) bikes.add(vehicle)
    }

    fun setEbike(vehicle: Vehicle) {
        if (ebikes.none { it.id == vehicle.id }) ebikes.add(vehicle)
    }

    fun removeBike(vehicle: Vehicle) {
        bikes.removeAll { it.id == vehicle.id }
    }

    fun removeEbike(vehicle: Vehicle) {
        ebikes.removeAll { it.id == vehicle.id }
    }
}
