/*
 * Each invocation simply calls the wrapped onPauseClicked callback once.
 */
package com.beldevia.whitelabel.compose

internal class PauseClickAction(
    private val onPauseClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPauseClicked()
    }
}
