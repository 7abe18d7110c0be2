package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * A single shared instance, created once on first access of this object.
 */
object `ComposableSingletons$PauseViewKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = pauseViewLambda1()
}
