package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * A GeoJSON point: coordinates are [longitude, latitude].
 */
class VLocation(
    var type: String? = "Point",
    var coordinates: List<Double> = listOf()
) : Serializable
