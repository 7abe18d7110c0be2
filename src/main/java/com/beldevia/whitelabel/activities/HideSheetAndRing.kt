/*
 * Waits for the bottom sheet to finish hiding, then rings the given vehicle through the activity.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetState
import com.beldevia.whitelabel.models.Vehicle

internal suspend fun HideSheetAndRing(
    activity: HomeActivity,
    sheetState: ModalBottomSheetState,
    vehicle: Vehicle,
) {
    sheetState.hide()
    activity.ring(vehicle)
}
