/*
 * Defines shared Compose colors as 0xAARRGGBB constants; the first byte is alpha.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.ui.graphics.Color

val textColorDark = Color(0xFF2E2E2E)
val textColorLight = Color(0xFFFFFFFF)
val grayIconColor = Color(0xFFBFBFBF)
val grayColorBG = Color(0xFFF2F2F2)
val primaryColor = Color(0xFF5AC035) //#5AC035
val selectedGreen = Color(0xFF193C10)
val mainBackground = Color(0xFFFFFFFF)
val transparent = Color(0x00000000)
/**
 * Alpha 0x1A is 26 of 255, about 10% opacity.
 */
val textBGGrey = Color(0x1AA9A9A9)
