/*
 * Callback for a vehicle chosen in a bottom sheet. It launches a coroutine that calls
 * HideSheetAndRing with the activity, the sheet state and that vehicle.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetState
import com.beldevia.whitelabel.models.Vehicle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VehicleSelectHandler(
    private val coroutineScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val activity: HomeActivity
) : (Vehicle) -> Unit {
    override fun invoke(vehicle: Vehicle) {
        // invoke returns at once, and the launched work lives and is cancelled with the given
        // scope.
        coroutineScope.launch { HideSheetAndRing(activity, sheetState, vehicle) }
    }
}
