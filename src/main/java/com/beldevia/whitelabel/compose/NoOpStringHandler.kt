/*
 * A string callback that ignores its argument and does nothing.
 */
package com.beldevia.whitelabel.compose

internal object NoOpStringHandler : (String) -> Unit {

    override fun invoke(value: String) = Unit
}
