package com.beldevia.whitelabel.models

/**
 * An amount offered for a top-up; bonusPrice is what is added on top.
 */
class AmountForBalance(
    var id: String = "",
    var name: String? = null,
    var price: Double = 0.0,
    var bonusPrice: Double? = null,
    var currency: Currency = Currency(),
    var fleet: Fleet = Fleet()
)
