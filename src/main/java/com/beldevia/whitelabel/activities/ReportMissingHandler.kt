/*
 * Callback for reporting a vehicle missing from a bottom sheet. It runs the steps in one
 * coroutine, so the sheet closes first and the report follows.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetState
import com.beldevia.whitelabel.models.Vehicle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReportMissingHandler(
    private val coroutineScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val activity: HomeActivity
) : (Vehicle) -> Unit {
    override fun invoke(vehicle: Vehicle) {
        coroutineScope.launch {
            // hide() suspends until the sheet has closed, so reportMissing only runs afterwards.
            sheetState.hide()
            activity.reportMissing(vehicle)
        }
    }
}
