/*
 * Forwards a report click from the review screen with the current ride's vehicle details.
 */
package com.beldevia.whitelabel.activities

internal class LeaveAReviewReportAction(
    private val onReportClicked: (Int, Int, String?) -> Unit,
    private val activity: HomeActivity,
) : () -> Unit {
    override fun invoke() {
        // Without a vehicle, the type falls back to 5 and the code is passed as null.
        onReportClicked.invoke(
            5,
            activity.ride.vehicle?.type ?: 5,
            activity.ride.vehicle?.vehicleCode,
        )
    }
}
