/*
 * Callback for reserving a vehicle from a bottom sheet. It first closes the sheet and then hands
 * the vehicle to the activity, in order, inside one coroutine.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetState
import com.beldevia.whitelabel.models.Vehicle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReserveVehicleHandler(
    private val coroutineScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val activity: HomeActivity
) : (Vehicle) -> Unit {
    override fun invoke(vehicle: Vehicle) {
        coroutineScope.launch {
            // Because hide() suspends, onVehicleReserve runs only after the sheet is gone.
            sheetState.hide()
            activity.onVehicleReserve(vehicle)
        }
    }
}
