package com.beldevia.whitelabel.compose

import androidx.compose.runtime.Composable

/**
 * Each lambda here is built once, when the object is first accessed, and then shared.
 */
object `ComposableSingletons$HowToRideScreenKt` {
    internal val lambda_1: @Composable () -> Unit = howToRideScreenLambda1()
}
