package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * A ride pass as the wallet and the pass list show it; description is HTML.
 */
class Membership(
    var id: String = "",
    var name: String = "",
    var featureLine1: String = "",
    var featureLine2: String = "",
    var price: Double = 0.0,
    var currency: Currency = Currency(),
    var fleet: Fleet? = null,
    var description: String? = null,
    var type: Int = 0,
    var vehicleTypes: List<Int>? = null
) : Serializable
