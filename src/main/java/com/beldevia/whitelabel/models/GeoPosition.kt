package com.beldevia.whitelabel.models

/**
 * A position kept during a ride.
 */
class GeoPosition(
    var coordinates: List<Double>? = null
)
