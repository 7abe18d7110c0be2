/*
 * Handles taps on map cluster items. A vehicle item becomes the clicked vehicle and opens the
 * bottom sheet; any other item opens parking details.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetState
import com.beldevia.whitelabel.data.ClusteringItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ClusterItemClickListener(
    private val coroutineScope: CoroutineScope,
    private val activity: HomeActivity,
    private val sheetState: ModalBottomSheetState
): (ClusteringItem) -> Boolean {
    override operator fun invoke(item: ClusteringItem): Boolean {
        if (item.vehicle != null) {
            // sheetState.show is a suspend call, so the update and the show run in the supplied
            // coroutine scope.
            coroutineScope.launch {
                activity.viewModel.clickedVehicle.value = item.vehicle
                sheetState.show()
            }
        } else {
            // An item without a vehicle must carry a station, because a null station throws here.
            activity.showParkingDetails(item.station!!, activity.status);
        }
        return true
    }
}
