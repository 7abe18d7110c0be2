/*
 * Extends an empty Ride with end address, user, currency and an optional rating.
 */
package com.beldevia.whitelabel.models

class RideHistory(
    var feedbackStar: Int? = null,
    val endAddress: String,
    val user: String,
    val currency: Currency
) : Ride()
