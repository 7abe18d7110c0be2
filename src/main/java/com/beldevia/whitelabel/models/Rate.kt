package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * A fleet's price for one vehicle type: scanPrice to unlock, ridePrice per rideMinute minutes.
 */
class Rate(
    var vehicleType: Int? = null,
    var fleet: String? = null,
    var name: String? = null,
    var scanPrice: Double? = null,
    var ridePrice: Double? = null,
    var rideMinute: Double? = null,
    var pausePrice: Double? = null,
    var currency: Currency? = null
) : Serializable
