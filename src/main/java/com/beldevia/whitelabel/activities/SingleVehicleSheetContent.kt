/*
 * Composes the detail sheet for whichever vehicle clickedVehicle currently holds. It gathers the
 * user's rates, plans, fleet name and group-ride flag, and keeps only the plans that apply to that
 * vehicle's type. It then passes this data to SingleVehicleDialogView together with the click
 * handlers. The handlers share one coroutine scope, sheet state and activity, so each can work on
 * the same sheet.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.beldevia.whitelabel.compose.SingleVehicleDialogView
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.Util
import kotlinx.coroutines.CoroutineScope

internal class SingleVehicleSheetContent(
    private val clickedVehicle: MutableState<Vehicle?>,
    private val activity: HomeActivity,
    private val coroutineScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // With no vehicle selected nothing is composed, so the sheet body stays empty.
        clickedVehicle.value?.let { vehicle ->
            val rates = activity.app.userManager.profile.rates
            // A null plan list counts as empty, which leaves the filtered list empty too.
            val planList = activity.app.userManager.planList ?: emptyList()
            // Type-15 vehicles also accept type-5 plans; others only type-10 plans that list the vehicle's type
            val filteredPlanList = planList.filter { plan ->
                if (vehicle.type == 15) {
                    // Beyond type-5 plans, a type-15 vehicle also keeps any plan whose
                    // vehicleTypes contains 15; for example, a type-10 plan listing 15 is kept.
                    plan.type == 5 || plan.vehicleTypes?.contains(vehicle.type!!) == true
                } else {
                    // A plan with null vehicleTypes is dropped here, because the comparison gives
                    // null, which is not true.
                    plan.type == 10 && plan.vehicleTypes?.contains(vehicle.type!!) == true
                }
            }
            val colorAccentPrimary = Color(Util.getPrimaryColor())
            // A null value counts as disabled.
            val groupRidesEnabled =
                activity.viewModel.groupRidesEnabled.value == true
            // An unknown fleet id falls back to an empty fleet name.
            val fleetName =
                activity.app.userManager.profile.getFleetById(vehicle.fleet)?.name ?: ""

            SingleVehicleDialogView(
                vehicle = vehicle,
                rates = rates,
                planList = filteredPlanList,
                groupRideEnabled = groupRidesEnabled,
                fleetName = fleetName,
                primaryColor = colorAccentPrimary,
                onVehicleNameClicked = CopyVehicleNameAction(activity),
                onRingClicked = VehicleSelectHandler(coroutineScope, sheetState, activity),
                onMissingClicked = ReportMissingHandler(coroutineScope, sheetState, activity),
                onReserveClicked = ReserveVehicleHandler(coroutineScope, sheetState, activity),
                onPlanClicked = PlanSelectHandler(
                    coroutineScope,
                    activity,
                    sheetState
                ),
                onRideClicked = RideTypeSelectHandler(
                    coroutineScope,
                    sheetState,
                    activity
                )
            )
        }
    }
}
