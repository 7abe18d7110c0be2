package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Both content lambdas are created once and reused by every caller.
 */
object `ComposableSingletons$PauseDialogKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = pauseDialogLambda1()

    internal val lambda_2: @Composable RowScope.() -> Unit = pauseDialogLambda2()
}
