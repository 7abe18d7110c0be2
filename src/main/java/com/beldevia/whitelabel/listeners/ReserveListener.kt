/*
 * Hands the reserve dialog's actions back to its screen; every vehicle argument may be null.
 */
package com.beldevia.whitelabel.listeners

import com.beldevia.whitelabel.models.Vehicle

/** The reserve dialog's (Util.showReserveDialog) choices. */
interface ReserveListener {
    fun onReserve(vehicle: Vehicle?)
    fun getReserveCount(vehicle: Vehicle?)
    fun getMembership()
}
