/*
 * A plan selection callback that accepts any Plan and does nothing.
 */
package com.beldevia.whitelabel.compose

import com.beldevia.whitelabel.models.Plan

internal object PlanSelectHandler : (Plan) -> Unit {

    override fun invoke(value: Plan) = Unit
}
