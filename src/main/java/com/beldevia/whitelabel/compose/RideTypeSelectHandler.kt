/*
 * A ride type selection callback that ignores its value entirely.
 */
package com.beldevia.whitelabel.compose

import com.beldevia.whitelabel.data.RideType

internal object RideTypeSelectHandler : (RideType) -> Unit {

    override fun invoke(value: RideType) = Unit
}
