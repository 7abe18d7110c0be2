/*
 * A text layout callback that scales a shared font size state by 0.95 each time the laid-out text
 * overflows.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit

internal class ShrinkOnOverflowOther(
    private val fontSize: MutableState<TextUnit>,
) : (TextLayoutResult) -> Unit {

    override fun invoke(layoutResult: TextLayoutResult) {
        if (layoutResult.hasVisualOverflow) {
            // A new size triggers another layout, so 20 sp drops to 19 sp, then 18.05 sp, while
            // the overflow continues.
            fontSize.value *= 0.95f
        }
    }
}
