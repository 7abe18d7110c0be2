/*
 * Describes a ride as a mutable, serializable record, and every constructor field has a default,
 * so a bare Ride() can be built and filled later, as RideHistory does. Two getters derive values
 * from status and dates without storing them.
 */
package com.beldevia.whitelabel.models

import com.beldevia.whitelabel.data.RideUnlockingState
import java.io.Serializable
import java.util.Date

open class Ride(
    var vehicleId: String? = null,
    var userId: String? = null,
    var endDate: Date? = null,
    var feedback: Feedback? = null,
    override var id: String = "",
    var fleet: String? = null,
    var vehicle: Vehicle? = null,
    var startDate: Date? = null,
    var startLocation: VLocation? = null,
    var endLocation: VLocation? = null,
    var startAddress: String? = null,
    var distance: Float? = null,
    var duration: Long? = null,
    var calories: Float? = null,
    var cost: Float? = null,
    var status: Int? = null,
    var endRideCount: Int? = null,
    var singleRide: Boolean? = null,
    var statisticUpdateDate: Date? = null,
    var noParkingZone: Boolean? = null,
    var updated: Date? = null,
    var created: Date? = null,
    var dockLess: Boolean? = null,
    var groupId: String? = null,
    var applyDiscountNumber: Int? = null,
    var paused: Boolean? = null,
    var pauses: ArrayList<Pause>? = null
) : Item, Serializable {
    /** Active rides only: 20 while the lock is asked to open, 5 once riding. */
    val unlockState: RideUnlockingState?
        get() = when (status) {
            // Any other status maps to null, and so does a null status.
            20 -> RideUnlockingState.INITIATED
            5 -> RideUnlockingState.STARTED
            else -> null
        }

    /**
     * Falls back to the creation date when no start date is set, and returns null only if both are
     * null.
     */
    fun getStartTime(): Date? = startDate ?: created
}
