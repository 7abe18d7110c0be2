/*
 * Nests Geometry so geometry.type and geometry.coordinates map straight onto the JSON; type starts
 * as Polygon.
 */
package com.beldevia.whitelabel.models

/**
 * A polygon of a zone: geometry.coordinates[0] is its ring of [longitude, latitude] pairs.
 */
class MapZoneFeaturesModel(
    var geometry: Geometry = Geometry()
) {
    class Geometry(
        var type: String? = "Polygon",
        var coordinates: List<List<List<Double>>> = listOf()
    )
}
