/*
 * Immutable value holding a color list, a progress float and a border flag, off by default.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.ui.graphics.Color

data class ShimmerData(val colors: List<Color>, val progress: Float, val drawBorder: Boolean = false)
