/*
 * Called with each layout of a label, it shrinks the font size held in the shared state whenever
 * the text overflows. Writing that state makes the text lay out again.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit

class ShrinkGroupRideLabelOnOverflow (
    private val fontSize: MutableState<TextUnit>
) : Function1<TextLayoutResult, Unit> {

    override fun invoke(it: TextLayoutResult): Unit {
        // Each overflowing layout cuts the size by 5% and causes another layout pass, so 20sp goes
        // to 19sp, then 18.05sp, until the text fits.
        if (it.hasVisualOverflow) {
            fontSize.value *= 0.95f
        }
    }
}
