/*
 * Location is nested so the JSON's location.coordinates maps onto it; the array, like location
 * itself, may be null.
 */
package com.beldevia.whitelabel.models

/**
 * A fleet anyone can see, with the place it serves: location.coordinates is [latitude, longitude].
 */
class PublicFleetModel(
    var id: String = "",
    var name: String? = null,
    var city: String? = null,
    var location: Location? = null
) {
    class Location(var coordinates: DoubleArray? = null)
}
