/*
 * Models a vehicle with both id and _id kept as sent, and converts its GeoJSON location to a map
 * position.
 */
package com.beldevia.whitelabel.models

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import java.util.Date

/**
 * A vehicle as the server and the socket send it. type: 5 bike, 10 e-bike, 15 e-scooter,
 * 20 bike, 25 tricycle. status 5 is in service; state 5 is free, 35 reserved, 45 paused.
 */
open class Vehicle(
    var id: String = "",
    var _id: String = "",
    var name: String? = null,
    var vehicleCode: String? = null,
    var type: Int? = null,
    var status: Int? = null,
    var state: Int? = null,
    var station: String? = null,
    var fleet: String? = null,
    var haveCharger: Boolean = false,
    var gift: Boolean? = false,
    var giftDiscount: Int? = null,
    var powerLevel: Int? = null,
    var remainingMeters: Int? = null,
    var location: VLocation = VLocation(),
    var passCode: String? = null,
    var secondLocker: Boolean? = null,
    var snippet: String? = null,
    var created: Date? = null
) : Serializable {
    /**
     * Exposes haveCharger under an is-prefixed name as well.
     */
    val isHaveCharger: Boolean
        get() = haveCharger

    /**
     * LatLng takes latitude first, so coordinates[1] comes before coordinates[0]; with an empty
     * list the position is 0.0, 0.0.
     */
    val position: LatLng
        get() = LatLng(location.coordinates.getOrElse(1) { 0.0 }, location.coordinates.getOrElse(0) { 0.0 })
}
