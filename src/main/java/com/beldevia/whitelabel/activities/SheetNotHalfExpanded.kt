/*
 * Predicate over bottom-sheet states that returns false for HalfExpanded and true for every other
 * state.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetValue

@Suppress("EXPERIMENTAL_API_USAGE")
internal object SheetNotHalfExpanded : (ModalBottomSheetValue) -> Boolean {
    override fun invoke(it: ModalBottomSheetValue): Boolean {
        return it != ModalBottomSheetValue.HalfExpanded
    }
}
