/*
 * Holds one close-icon lambda for HowToRideScreen, made by howToRideCloseIcon on first access.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.runtime.Composable

/**
 * Each lambda here is built once, when the object is first accessed, and then shared.
 */
object HowToRideScreenSingletons {
    internal val closeIcon: @Composable () -> Unit = howToRideCloseIcon()
}
