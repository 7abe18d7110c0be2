/*
 * A vehicle change callback that accepts any Vehicle and does nothing.
 */
package com.beldevia.whitelabel.compose

import com.beldevia.whitelabel.models.Vehicle

internal object VehicleChangeHandler : (Vehicle) -> Unit {

    override fun invoke(value: Vehicle) = Unit
}
