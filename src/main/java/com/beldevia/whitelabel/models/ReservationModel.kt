package com.beldevia.whitelabel.models

/**
 * The answer of reserveCount; the app reads no field of it.
 */
class ReservationModel(
    var count: Int? = null
)
