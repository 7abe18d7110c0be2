package com.beldevia.whitelabel.activities

import androidx.compose.runtime.State
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.models.Ride

/**
 * User action to start a group ride.
 *
 * On click starts a group ride, using the group id of the first ride in the list if there is one.
 *
 * @param activity [HomeActivity]
 * @param groupRidesList [State] - a list of group rides.
 */
private class StartGroupRideAction(
    private val activity: HomeActivity,
    private val groupRidesList: State<List<Ride>?>
) : () -> Unit {

    override fun invoke(): Unit {
        // A null list and an empty list both send an empty batch id. Otherwise the first ride's
        // groupId is reused.
        val groupID = if (groupRidesList.value.isNullOrEmpty().not())
            groupRidesList.value!![0].groupId
        else ""

        // The id chosen above is passed as batchRideId with the GROUP_RIDE type.
        activity.onRideBtnClick(
            rideType = RideType.GROUP_RIDE,
            groupId = groupID ?: ""
        )
    }
}
