package com.beldevia.whitelabel.models

import java.util.Date

/**
 * The vehicle the user holds, and since when.
 */
class ReservedVehicle(
    var reservationDate: Date? = null
) : Vehicle()
