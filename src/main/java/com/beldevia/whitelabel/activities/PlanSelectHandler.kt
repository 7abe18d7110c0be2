/*
 * Callback for a plan picked in a bottom sheet. It starts hiding the sheet, then opens
 * BuyMembershipFragment with the plan's fields bundled under fixed keys, marking the
 * single-vehicle dialog as the origin.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.material.ModalBottomSheetState
import com.beldevia.whitelabel.fragments.BuyMembershipFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.models.Plan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlanSelectHandler(
    private val coroutineScope: CoroutineScope,
    private val activity: HomeActivity,
    private val sheetState: ModalBottomSheetState
) : (Plan) -> Unit {
    override fun invoke(plan: Plan) {
        // This hide is not awaited, so the navigation below starts at once while the sheet is
        // still closing.
        coroutineScope.launch { sheetState.hide() }
        // plan.type must be non-null, or the !! throws before any navigation happens.
        activity.navigate(
            BuyMembershipFragment::class.java,
            BundleBuilder()
                .putString("MEMBERSHIP_ID", plan.id)
                .putInt("MEMBERSHIP_TYPE", plan.type!!)
                .putString("MEMBERSHIP_TITLE", plan.name)
                .putDouble("MEMBERSHIP_PRICE", plan.price.toDouble())
                .putString("MEMBERSHIP_FLEET", plan.fleet.name)
                .putString("OPEN_FROM", "SINGLE_VEHICLE_DIALOG")
                .toBundle()
        )
    }
}
