package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * A ride pass on offer: hour is how long it lasts, vehicleTypes what it covers.
 */
class Plan(
    var id: String? = null,
    var type: Int? = null,
    var name: String? = null,
    var price: Float = 0f,
    var hour: Float = 0f,
    var currency: Currency = Currency(),
    var fleet: Fleet = Fleet(),
    var vehicleTypes: List<Int>? = null
) : Serializable
