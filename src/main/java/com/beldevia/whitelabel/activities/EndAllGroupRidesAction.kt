package com.beldevia.whitelabel.activities

import androidx.compose.runtime.State
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.models.Ride

/**
 * User action to end all group rides.
 *
 * On click ends all rides of the group, starting from the first ride in the list.
 *
 * @param activity [HomeActivity]
 * @param groupRidesList [State] - a list of group rides.
 */
internal class EndAllGroupRidesAction(
    private val activity: HomeActivity,
    private val groupRidesList: State<List<Ride>?>
) : () -> Unit {

    override fun invoke(): Unit {
        // The first ride's groupId identifies the batch. An empty list yields an empty id.
        val groupID = if (groupRidesList.value!!.isNotEmpty()) {
            groupRidesList.value!![0].groupId
        } else {
            ""
        }

        // The first ride is passed as the representative model, together with the batch id and
        // GROUP_RIDE_END_ALL. An empty list passes an empty ride.
        activity.onClickEndRide(
            ride = groupRidesList.value!!.firstOrNull() ?: Ride(),
            groupId = groupID ?: "",
            endType = EndType.GROUP_RIDE_END_ALL
        )
    }
}
