package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Holds the cancel and start labels, each built once on first access.
 */
object `ComposableSingletons$ReserveViewKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = reserveViewLambda1()

    internal val lambda_2: @Composable RowScope.() -> Unit = reserveViewLambda2()
}
