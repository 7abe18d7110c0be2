/*
 * Wraps the home screen as a callable composable that draws the activity's HomeScreen at full
 * size, sharing the given bottom-sheet state.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class HomeScreenContent(
    private val activity: HomeActivity,
    private val sheetState: ModalBottomSheetState,
) {
    @Composable
    operator fun invoke() {
        activity.HomeScreen(Modifier.fillMaxSize(), sheetState)
    }
}
