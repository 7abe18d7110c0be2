package com.beldevia.whitelabel.models

import java.io.Serializable
import java.util.Date

/**
 * A ride pass the user owns.
 */
class UserMembership(
    var id: String = "",
    var plan: Membership = Membership(),
    var planExpiryDate: Date = Date(),
    var type: Int = 0,
    var remainingRidesCount: Int = 0,
    var fleet: Fleet? = null
) : Serializable
