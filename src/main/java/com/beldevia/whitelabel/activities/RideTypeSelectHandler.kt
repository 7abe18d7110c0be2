/*
 * Callback for a ride type chosen in a bottom sheet. It closes the sheet and then forwards the
 * choice to the activity's ride button handling.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetState
import com.beldevia.whitelabel.data.RideType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RideTypeSelectHandler(
    private val coroutineScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val activity: HomeActivity
) : (RideType) -> Unit {
    override fun invoke(rideType: RideType) {
        coroutineScope.launch {
            // The sheet must finish hiding before onRideBtnClick is reached, since both run in
            // sequence in this coroutine.
            sheetState.hide()
            activity.onRideBtnClick(rideType)
        }
    }
}
