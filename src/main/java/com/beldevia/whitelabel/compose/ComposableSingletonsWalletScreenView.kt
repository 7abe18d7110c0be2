package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * A single shared lambda, created once when this object is first used.
 */
object `ComposableSingletons$WalletScreenViewKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = walletScreenViewLambda1()
}
