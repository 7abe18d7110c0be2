/*
 * Callbacks the vehicle dialogs use to pass vehicle actions back to their screen; scan and group
 * ride take no vehicle.
 */
package com.beldevia.whitelabel.interfaces

import com.beldevia.whitelabel.models.Vehicle

/** What the vehicle dialogs (SingleVehicleDialog, ParkingDialog's rows) ask their screen to do. */
interface IVehicleDialogActionsListener {
    fun onReportMissing(vehicle: Vehicle)
    fun onRing(vehicle: Vehicle)
    fun onScanClicked()
    fun onGroupRideClicked()
    fun onVehicleReserve(vehicle: Vehicle)
}
