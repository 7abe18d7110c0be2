package com.beldevia.whitelabel.activities

import android.os.Bundle
import android.widget.Toast
import androidx.compose.ui.graphics.Color
import com.google.android.gms.common.api.GoogleApiClient
import com.rollbar.android.Rollbar
import com.beldevia.whitelabel.compose.getPrimaryColor
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.dialogs.RedToGreenZoneDialog
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.roundToInt
import android.view.View

@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(),
    UserManager.Listener,
    ReserveListener,
    IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    RouteListener, View.OnClickListener {

    companion object {
        /**
         * number is stored as given, even when null. groupId defaults so that callers without a
         * group can omit it.
         */
        fun createArgs(number: String?, unlockByCode: Boolean, rideType: String, groupId: String = ""): Bundle {
            val args = Bundle()
            args.putString("extra_qr_code", number)
            args.putBoolean("extra_qr_by_code", unlockByCode)
            args.putString("RIDE_TYPE", rideType)
            args.putString("GROUP_ID", groupId)
            return args
        }
    }

    lateinit var viewModel: HomeActivityViewModel

    private lateinit var ride: Ride

    var status = 0
    private var sentRequest = false
    /**
     * This starting value is replaced on each state 13 with the color from Util.
     */
    private var primaryColor = getPrimaryColor()
    private var isCheckedVehicleRedZone = false

    private var gotUserData = false
    lateinit var list: Array<String>
    private var vehicle: Vehicle? = null

    private fun setupObservers() {
        // Observe UserViewModel state changes
        viewModel.userViewModel.state.observe(this) { state ->
            when (state) {
                // State 32 only stops the refresh indicator.
                32 -> {
                    viewModel._isRefreshing.value = false
                }

                13 -> {
                    // Only connect socket on the first load
                    if (!gotUserData) {
                        gotUserData = true
                        viewModel.setupSocket()
                        viewModel._isRefreshing.value = false
                    }

                    // Set primary color
                    primaryColor = Color(Util.getPrimaryColor())

                    // Check user authentication and groups rides
                    val userProfile = app.userManager.profile
                    userProfile?.let {
                        val defaultFleet = it.defaultFleet

                        if (app.userManager.isAuthenticated && defaultFleet != null && !defaultFleet.id.isNullOrEmpty()) {
                            if (defaultFleet.isGroupRideOn) {
                                viewModel.groupRidesEnabled.value = true
                            }

                            // Show introduction screen for the first time
                            val openIntroDialog = app.storage.getBoolean("open_introduction", true)

                            // The flag is cleared before navigating, so the introduction opens
                            // only once per stored value. finish() does not end this callback, so
                            // the code below still runs.
                            if (openIntroDialog) {
                                app.storage.setBoolean("open_introduction", false)
                                app.logContentView("how_to_ride")

                                val howToRideArgs = Bundle()
                                howToRideArgs.putBoolean("fromRegister", true)
                                navigate(HowToRideActivity::class.java, howToRideArgs)
                                finish()
                            }
                        }


                        setDrawerView()

                        // Handle initial state checks based on user profile
                        val lastGroupRide = it.lastGroupRide
                        // Group rides with status 5 or 20 take priority; returning here skips the
                        // reserved, paused and single-ride checks below.
                        if (lastGroupRide != null && lastGroupRide.isNotEmpty() && lastGroupRide.any { it.status == 5 || it.status == 20 }) {
                            viewModel.groupRidesList.value = lastGroupRide.filter { it.status == 5 || it.status == 20 }
                            // The !! relies on groupRidesList having been set on the line above.
                            viewModel.viewState.value = HomeActivityViewModel.State.GroupRideState(viewModel.groupRidesList.value!!)
                            return@observe
                        } else if (it.reserved != null) {
                            viewModel.setHasReservedVehicleState()
                            return@observe
                        } else if (it.reserved == null && viewModel.groupRidesList.value?.isEmpty() == true) {
                            viewModel.setInitialState()
                        }

                        val lastRide = it.lastRide

                        // This check runs only when the user has no such group ride and no
                        // reservation, because both earlier branches return.
                        if (lastRide != null && lastRide.status == 5 && lastRide.vehicle?.state == 45) {
                            viewModel.setPausedVehicleState()
                            return@observe
                        } else if (it.reserved == null && viewModel.groupRidesList.value?.isEmpty() == true) {
                            viewModel.setInitialState()
                        }

                        // Each branch from here on writes viewState again, so the last one reached
                        // decides the state shown.
                        if (app.userManager.rides != null && app.userManager.rides.any { it.status == 5 || it.status == 20 }) {
                            viewModel.setRideItems(app.userManager.rides.filter { it.status == 5 || it.status == 20 })
                            viewModel.viewState.value =
                                HomeActivityViewModel.State.GroupRideState(viewModel.groupRidesList.value!!)
                        } else {
                            viewModel.setInitialState()
                        }

                        if (it.lastRide != null && (it.lastRide?.status == 5 || it.lastRide?.status == 20)) {
                            viewModel.singleRide.value = it.lastRide
                            viewModel.viewState.value =
                                HomeActivityViewModel.State.SingleRideState(viewModel.singleRide.value!!)
                        } else {
                            viewModel.setInitialState()
                        }

                        val lastRide2 = it.lastRide

                        lastRide2?.let { ride ->
                            if (ride.status == 5 && ride.vehicle!!.status == 30 && ride.vehicle!!.state == 10 && !isCheckedVehicleRedZone) {
                                isCheckedVehicleRedZone = true
                                val alert = RedToGreenZoneDialog()
                                // Not cancelable, so the dialog must be closed through its own
                                // controls.
                                alert.isCancelable = false
                                alert.show(supportFragmentManager)
                            }
                            if (ride.status == 5 || ride.status == 20) {
                                status = 1
                                // The ride is stored, the distance is reset, and then the ride is
                                // stored again with the distance read after the reset. Moving
                                // removeDistance after the read would store the old value.
                                app.userManager.setRide(ride)
                                app.userManager.removeDistance()
                                ride.distance = app.userManager.distance
                                app.userManager.setRide(ride)
                            } else if (ride.status == 10 && ride.feedback == null) {
                                status = 2
                                this.ride = ride
                                app.userManager.setRide(this.ride)
                                updateView()

                                val rideId = app.userManager.lastRideId
                                // The view state changes only when the stored last ride has status
                                // 1 and the same id as this ride. Otherwise the state set above is
                                // left as is.
                                val checkRide =
                                    (app.userManager.lastRideStatus == 1 && rideId == this.ride.id)

                                if (checkRide) {
                                    if (it.reserved != null) {
                                        viewModel.setHasReservedVehicleState()
                                    } else {
                                        viewModel.setInitialState()
                                    }
                                }
                            } else {
                                viewModel.setInitialState()
                            }
                        }
                    }
                }

                else -> {
                    // Do nothing
                }
            }
        }

        // Observe error messages for UserViewModel
        viewModel.userViewModel.errorMessages.observe(this) { errorMessage ->
            app.hideSoftKeyboard()
            // The refresh flag is cleared on error too, so the indicator does not stay on after a
            // failed load.
            viewModel._isRefreshing.value = false
            dismissLoadingDialog()
            Util.showError(this, errorMessage ?: "Error")
        }

        // Observe state changes for ReportRideViewModel
        viewModel.reportViewModel.state.observe(this) { state ->
            dismissLoadingDialog()
            when (state) {
                20 -> {
                    Util.showSuccessfullyDialog(this)
                }

                21 -> {
                    Util.showRingDialog(this)
                }
            }
        }

        viewModel.reportViewModel.errorMessages.observe(this) { errorMessage ->
            // Handle error messages for ReportRideViewModel

            app.hideSoftKeyboard()
            dismissLoadingDialog()
            Util.showError(this, errorMessage ?: "")
            // Rollbar is initialised before each report. The message, which may be null, is
            // wrapped in an Exception only to carry the text.
            Rollbar.init(this)
            Rollbar.instance().info(Exception(errorMessage))
        }

        // Observe state changes for RideViewModel
        viewModel.rideViewModel.state.observe(this) { state ->
            when (state) {
                1 -> {
                    getUserData()
                }

                22 -> {
                    getUserData()
                }

                35 -> {
                    Util.showError(this, viewModel.rideViewModel.errorMessage.value ?: "Error", ::rideErrorAction1)
                }

                38 -> {
                    Util.showError(this, viewModel.rideViewModel.errorMessage.value ?: "Error", ::rideErrorAction2)
                }

                29 -> {
                    getUserData()
                }
                else -> {
                    // Other states need no handling
                }
            }
        }

        viewModel.rideViewModel.errorMessages.observe(this){ errorMessage ->
            // Handle error messages
            app.hideSoftKeyboard()
            dismissLoadingDialog()
            Util.showError(this, errorMessage ?: "Error")
            Rollbar.init(this)
            Rollbar.instance().info(Exception(errorMessage))
            // After a ride error the user data is reloaded so the screen reflects the server
            // state.
            getUserData()
        }

        viewModel.rideViewModel.currentRide.observe(this) { ride ->
            // Handle current ride updates
            binding.homeContent.rideView.endRideDistance.text = Util.getFormater().format(Util.getMeasuredDistance(ride.distance!!))
            if (ride.vehicle?.type == 10){
                // sentRequest is cleared on both paths so a new request can be sent after any ride
                // update.
                sentRequest = false
                return@observe
            }
            binding.homeContent.rideView.points.text = ride.calories!!.roundToInt().toString()
            sentRequest = false
        }

        viewModel.rideViewModel.reserveCount.observe(this) { reserveCount ->
            // Handle reserve count updates
            app.hideSoftKeyboard()
            dismissLoadingDialog()
            Toast.makeText(this, "ERROR 1", Toast.LENGTH_SHORT).show()
        }

        viewModel.reportViewModel.feedbackImprovements.observe(this) { improvements ->
            // Handle feedback improvements updates
            viewModel._improvementsList.value = improvements.toMutableList()
        }
    }

}
