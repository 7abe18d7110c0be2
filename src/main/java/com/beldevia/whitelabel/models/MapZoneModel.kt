package com.beldevia.whitelabel.models

/**
 * A zone on the map, GeoJSON-like; status 5 zones are drawn in their colour.
 */
class MapZoneModel(
    var id: String? = null,
    var status: Int = 0,
    var color: String = "#000000",
    var features: List<MapZoneFeaturesModel?>? = null
)
