package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * A fleet's price for one vehicle type: scanPrice to unlock, ridePrice per rideMinute minutes,
 * pausePrice per pauseMinute minutes of a pause of at most maxPauseMinutes.
 */
class Rate(
    var vehicleType: Int? = null,
    var fleet: String? = null,
    var name: String? = null,
    var scanPrice: Double? = null,
    var ridePrice: Double? = null,
    var rideMinute: Double = 1.0,
    var pausePrice: Double? = null,
    var pauseMinute: Float? = null,
    var maxPauseMinutes: Int? = null,
    var currency: Currency? = null
) : Serializable
