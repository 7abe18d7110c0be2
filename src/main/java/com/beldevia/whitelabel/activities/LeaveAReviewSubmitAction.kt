/*
 * Submits the post-ride review. An empty review only records feedback and resets the home state. A
 * non-empty one also shows a loading dialog and sends the selected indexes and the rounded rating
 * through the ride view model. After that, it either prompts for a store rating or increments a
 * stored ride counter.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.AppRater
import kotlin.math.roundToInt

internal class LeaveAReviewSubmitAction(
    private val selectedIndexes: SnapshotStateList<Int>,
    private val activity: HomeActivity,
    private val lastRide: Ride?,
    private val rating: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        // Empty means zero stars and no selected items. Both branches record feedback value 1 for
        // the last ride id, which may be null.
        if (rating.value == 0f && selectedIndexes.count() <= 0) {
            activity.app.userManager.saveFeedback(lastRide?.id, 1)
            activity.getUserData()
            activity.viewModel.setInitialState()
        } else {
            activity.showLoadingDialog()
            activity.app.userManager.saveFeedback(lastRide?.id, 1)
            activity.viewModel.rideViewModel.setFeedback(
                lastRide?.id,
                selectedIndexes.map { it.toString() },
                rating.value.roundToInt(),
            )
        }
        // Ask for a store rating after enough rides with a good score; otherwise count this ride
        if (!activity.app.storage.getBoolean("NOT_SHOW_AGAIN", false)) {
            // The counter must exceed 5, so at least 6. A rating of 3.5 rounds to 4 and qualifies.
            // When the dialog is shown, the counter is not incremented.
            if (activity.app.storage.getInt("KEY_RIDES_PASS_COUNT", 0) > 5 && rating.value.roundToInt() >= 4) {
                AppRater.showRateDialog(activity)
            } else {
                activity.app.storage.setInt(
                    "KEY_RIDES_PASS_COUNT",
                    activity.app.storage.getInt("KEY_RIDES_PASS_COUNT", 0) + 1,
                )
            }
        }
    }
}
