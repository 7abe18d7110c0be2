package com.beldevia.whitelabel.activities

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.model.Polyline
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.fragments.MembershipFragment
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel.Filter
import com.beldevia.whitelabel.views.VButton
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class HomeActivity :
    BaseActivity(),
    UserManager.Listener,
    ReserveListener,
    IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    RouteListener,
    View.OnClickListener {

    val viewModel by viewModels<HomeActivityViewModel>()

    private var vehicle: Vehicle? = null
    private var status: Int = 0
    private var polylineOfRout: Polyline? = null

    private fun onFilterSettingsClicked() {

        // The list always keeps this order (All, then electric, bikes, tricycles), keeping only
        // the entries the default fleet has, so each entry's index depends on which others are
        // present.
        val items: ArrayList<String> =
            arrayListOf(resources.getString(R.string.all))
        // Type 15 alone adds the electric entry; any of 5, 10 or 20 adds bikes; 25 adds tricycles.
        // A null vehicleTypes adds nothing.
        if (getApp().userManager.profile.defaultFleet.vehicleTypes?.contains(15) == true) {
            items.add(resources.getString(R.string.only_electric))
        }
        if (getApp().userManager.profile.defaultFleet.vehicleTypes?.contains(5) == true ||
            getApp().userManager.profile.defaultFleet.vehicleTypes?.contains(10) == true ||
            getApp().userManager.profile.defaultFleet.vehicleTypes?.contains(20) == true
        ) {
            items.add(resources.getString(R.string.only_bikes))
        }
        if (getApp().userManager.profile.defaultFleet.vehicleTypes?.contains(25) == true) {
            items.add(resources.getString(R.string.only_tricycles))
        }


        val bulkFilterDialog = AlertDialog.Builder(this)
        bulkFilterDialog.setTitle(resources.getString(R.string.vehicle_type_filter))
        // Preselect the entry that matches the filter currently applied
        val checkedItem: Int

        // Each branch maps the current filter to its index in this list. A filter whose entry is
        // missing falls back to 0 (All).
        if (items.size == 4) {
            checkedItem = when (viewModel.applyFilter) {
                Filter.NON -> 0
                Filter.ONLY_ELECTRIC -> 1
                Filter.ONLY_BIKES -> 2
                Filter.ONLY_TRICYCLES -> 3
            }
        } else if (items.size == 3) {
            checkedItem =
                if (items.contains(resources.getString(R.string.only_electric)) && items.contains(
                        resources.getString(R.string.only_bikes)
                    )
                ) {
                    when (viewModel.applyFilter) {
                        Filter.NON -> 0
                        Filter.ONLY_ELECTRIC -> 1
                        Filter.ONLY_BIKES -> 2
                        else -> 0
                    }
                } else if (items.contains(resources.getString(R.string.only_electric)) && items.contains(
                        resources.getString(R.string.only_tricycles)
                    )
                ) {
                    when (viewModel.applyFilter) {
                        Filter.NON -> 0
                        Filter.ONLY_ELECTRIC -> 1
                        Filter.ONLY_TRICYCLES -> 2
                        else -> 0
                    }
                } else {
                    // With three entries and no electric plus bikes or electric plus tricycles
                    // pair, the list must be All, bikes, tricycles.
                    when (viewModel.applyFilter) {
                        Filter.NON -> 0
                        Filter.ONLY_BIKES -> 1
                        Filter.ONLY_TRICYCLES -> 2
                        else -> 0
                    }
                }
        } else {
            // Otherwise the list is treated as All plus one type, found by which label is present.
            if (items.contains(resources.getString(R.string.only_electric))) {
                checkedItem = when (viewModel.applyFilter) {
                    Filter.NON -> 0
                    Filter.ONLY_ELECTRIC -> 1
                    else -> 0
                }
            } else if (items.contains(resources.getString(R.string.only_bikes))) {
                checkedItem = when (viewModel.applyFilter) {
                    Filter.NON -> 0
                    Filter.ONLY_BIKES -> 1
                    else -> 0
                }
            } else {
                checkedItem = when (viewModel.applyFilter) {
                    Filter.NON -> 0
                    Filter.ONLY_TRICYCLES -> 1
                    else -> 0
                }
            }
        }

        // The click handler repeats the branching above in reverse, turning the picked index back
        // into a Filter. Any change to the list order must be made in both places.
        bulkFilterDialog.setSingleChoiceItems(
            items.toTypedArray(),
            checkedItem
        ) { dialog, which ->
            if (items.size == 4) {
                when (which) {
                    0 -> {
                        viewModel.applyFilter = Filter.NON
                    }
                    1 -> {
                        viewModel.applyFilter = Filter.ONLY_ELECTRIC
                    }
                    2 -> {
                        viewModel.applyFilter = Filter.ONLY_BIKES
                    }
                    3 -> {
                        viewModel.applyFilter = Filter.ONLY_TRICYCLES
                    }
                }
            }
            if (items.size == 3) {
                if (items.contains(resources.getString(R.string.only_electric)) && items.contains(
                        resources.getString(R.string.only_bikes)
                    )
                ) {
                    when (which) {
                        0 -> {
                            viewModel.applyFilter = Filter.NON
                        }
                        1 -> {
                            viewModel.applyFilter = Filter.ONLY_ELECTRIC
                        }
                        2 -> {
                            viewModel.applyFilter = Filter.ONLY_BIKES
                        }
                    }
                } else if (items.contains(resources.getString(R.string.only_electric)) && items.contains(
                        resources.getString(R.string.only_tricycles)
                    )
                ) {
                    when (which) {
                        0 -> {
                            viewModel.applyFilter = Filter.NON
                        }
                        1 -> {
                            viewModel.applyFilter = Filter.ONLY_ELECTRIC
                        }
                        2 -> {
                            viewModel.applyFilter = Filter.ONLY_TRICYCLES
                        }
                    }
                } else {
                    when (which) {
                        0 -> {
                            viewModel.applyFilter = Filter.NON
                        }
                        1 -> {
                            viewModel.applyFilter = Filter.ONLY_BIKES
                        }
                        2 -> {
                            viewModel.applyFilter = Filter.ONLY_TRICYCLES
                        }
                    }
                }
            }
            if (items.size == 2) {
                if (items.contains(resources.getString(R.string.only_electric))) {
                    when (which) {
                        0 -> {
                            viewModel.applyFilter = Filter.NON
                        }
                        1 -> {
                            viewModel.applyFilter = Filter.ONLY_ELECTRIC
                        }
                    }
                } else if (items.contains(resources.getString(R.string.only_bikes))) {
                    when (which) {
                        0 -> {
                            viewModel.applyFilter = Filter.NON
                        }
                        1 -> {
                            viewModel.applyFilter = Filter.ONLY_BIKES
                        }
                    }
                } else {
                    when (which) {
                        0 -> {
                            viewModel.applyFilter = Filter.NON
                        }
                        1 -> {
                            viewModel.applyFilter = Filter.ONLY_TRICYCLES
                        }
                    }
                }
            }
            // The filter is stored before setupSocket runs, so anything it reads from applyFilter
            // sees the new choice.
            dialog.dismiss()
            viewModel.setupSocket()
        }

        val alertDialog = bulkFilterDialog.create()
        alertDialog.show()
    }

    private fun onClickRefresh() {
        // Refresh always drops the type filter, and clears the old zones before asking for them
        // again.
        viewModel.applyFilter = Filter.NON
        viewModel._isRefreshing.value = true
        viewModel.clearZones()
        viewModel.userViewModel.getZones(getApp().settings)
        viewModel.setupSocket()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // permissions and grantResults are parallel arrays. An empty array, as when the request is
        // cancelled, does nothing. Only a granted fine location restarts the socket; other grants
        // are ignored.
        if (permissions.isNotEmpty()) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    viewModel.setupSocket()
                }
            }
        }
    }

    /**
     * Missing ride values default to 0, and a ride without a vehicle is sent with type 5. Distance
     * is cut to an Int with toInt().
     */
    private fun createBikeArgs(ride: Ride, groupId: String, endType: EndType): Bundle {
        val args = Bundle()
        // The whole ride goes in as Gson JSON alongside the separate fields.
        args.putString("extra_group_ride", getApp().defaultGson.toJson(ride))
        args.putString("extra_group_ride_id", groupId)
        args.putString("extra_end_ride_type", endType.type)
        args.putString("extra_ride_id", ride.id)
        args.putLong("extra_duration", ride.duration ?: 0)
        args.putInt("extra_distance", ride.distance?.toInt() ?: 0)
        args.putInt(
            "extra_vehicle_type",
            if (ride.vehicle == null) 5 else ride.vehicle!!.type
        )
        args.putFloat("extra_calories", ride.calories ?: 0f)
        args.putBoolean("extra_second", ride.vehicle?.secondLocker ?: false)
        return args
    }


    override fun onResume() {
        super.onResume()
        // The home screen is set up before the fragment result is checked, since that check may
        // reset the view model state.
        setupHomeScreen()
        getApp().hideSoftKeyboard()
        checkFragmentResult()
        getRemoteConfigs()
        viewModel.uploadPhotoIfExists()
        // User data is fetched again only when the user manager asks for it.
        if (getApp().userManager.shouldCallMe) {
            getUserData()
        }

    }

    private fun checkFragmentResult() {
        // This acts only when the report flag is 1, the last ride has status 10 and it has no
        // feedback yet. Clearing the flag afterwards stops it from running on the next resume. If
        // feedback already exists, the flag stays at 1.
        if (getApp().reportFragmentResult == 1) {
            val status = getApp().userManager.profile.lastRide.status
            if (status != null && status == 10) {
                if (getApp().userManager.profile.lastRide.feedback == null) {
                    getApp().userManager.saveFeedback(getApp().userManager.profile.lastRide.id, 1)
                    viewModel.setInitialState()
                    getApp().reportFragmentResult = 0
                }
            }
        }
    }

    private fun ringFromReserve() {
        ring(viewModel.reservedVehicle.value)
    }

    private fun cancelReservation() {
        // Without a login, a profile or a reservation, no request is sent and only the toast is
        // shown.
        if (getApp().userManager.isAuthenticated && getApp().userManager.profile != null && getApp().userManager.profile.reserved != null) {
            viewModel.rideViewModel.cancelReservation(
                this,
                getApp().userManager.profile.reserved.id,
            )
        } else {
            Toast.makeText(
                this,
                "there aren't any reserved vehicles", Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * A null vehicle does nothing. Signed-out users go to phone registration instead. The ring
     * request is sent only once a current location is known; otherwise an error is shown and no
     * loading dialog opens.
     */
    fun ring(vehicle: Vehicle?) {
        if (getApp().userManager.isAuthenticated) {
            if (vehicle != null) {
                val location = Util.getCurrentLocation(this)
                if (location == null) {
                    Util.showError(
                        this, resources.getString(
                            R.string.determine_your_location
                        )
                    )
                } else {
                    showLoadingDialog()
                    viewModel.reportViewModel.ring(vehicle.id, latLng = location, this)
                }
            }
        } else {
            navigate(PhoneRegistrationFragment::class.java)
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. The report button closes
     * it before checking location, so a location error is shown without the dialog behind it.
     */
    internal fun reportMissing(vehicle: Vehicle?) {
        if (getApp().userManager.isAuthenticated) {
            val reportDialog = Dialog(this@HomeActivity)

            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            reportDialog.setCancelable(false)
            reportDialog.setContentView(R.layout.report_dialog)

            val window: Window? = reportDialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val cancel = reportDialog.findViewById<VButton>(R.id.btn_cancel)
            val missing = reportDialog.findViewById<VButton>(R.id.btn_report)


            cancel.setOnClickListener {
                reportDialog.dismiss()
            }

            missing.setOnClickListener {
                reportDialog.dismiss()
                if (vehicle != null) {
                    val location = Util.getCurrentLocation(this)
                    if (location == null) {
                        Util.showError(
                            this, resources.getString(
                                R.string.determine_your_location
                            )
                        )
                    } else {
                        showLoadingDialog()
                        viewModel.reportViewModel.missing(
                            vehicle.id,
                            latLng = location,
                            this,
                        )
                    }
                }
            }

            reportDialog.setCancelable(false)
            reportDialog.show()
        } else {
            navigate(PhoneRegistrationFragment::class.java)
        }

    }


    /**
     * A null vehicle is ignored. Signed-out users are sent to registration rather than reserving.
     */
    override fun onReserve(vehicle: Vehicle?) {
        if (getApp().userManager.isAuthenticated) {
            if (vehicle != null) {
                viewModel.rideViewModel.reserveBike(this, vehicle.id)
            }
        } else {
            navigate(PhoneRegistrationFragment::class.java)
        }
    }

    override fun getReserveCount(vehicle: Vehicle?) {
        if (getApp().userManager.isAuthenticated) {
            if (vehicle != null) {
                // The vehicle is kept in the field so it is still available after the reserve
                // count comes back.
                this.vehicle = vehicle
                showLoadingDialog()
                viewModel.rideViewModel.getReserveCount(this, vehicle.id)
            }
        } else {
            navigate(PhoneRegistrationFragment::class.java)
        }
    }

    override fun getMembership() {
        if (getApp().userManager.isAuthenticated) {
            navigate(MembershipFragment::class.java)
        } else {
            navigate(PhoneRegistrationFragment::class.java)
        }
    }

    override fun onRing(vehicle: Vehicle) {
        ring(vehicle)
    }

    override fun onReportMissing(vehicle: Vehicle) {
        reportMissing(vehicle)
    }

    // IVehicleDialogActionsListener methods
    override fun onScanClicked() {
        onRideBtnClick(RideType.SINGLE_RIDE)
    }

    override fun onGroupRideClicked() {
        onRideBtnClick(RideType.GROUP_RIDE)
    }

    /**
     * Signed-out users go to registration, as in the other vehicle actions, before any reserve
     * dialog is shown.
     */
    override fun onVehicleReserve(vehicle: Vehicle) {
        if (getApp().userManager.isAuthenticated) {
            Util.showReserveDialog(this, this,vehicle)
        } else {
            navigate(PhoneRegistrationFragment::class.java)
        }
    }

    // GoogleApiClient.ConnectionCallbacks methods
    override fun onConnected(bundle: Bundle?) {
        Timber.i("Connected")
    }

    override fun onConnectionSuspended(i: Int) {
        Timber.i("Suspended")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Timber.e("Failed")
    }

    override fun showRoute(vehicle: Vehicle) {
        // The loading dialog is shown before the location check, so it opens even when no route is
        // requested.
        showLoadingDialog()
        viewModel.getCurrentLocation()
        // The route is requested only when a location is already set, sent as "lat,lng", for
        // example "52.5,13.4".
        if (viewModel.currentLocation.value != null) {
            val currentLocation =
                viewModel.currentLocation.value?.latitude.toString() + "," + viewModel.currentLocation.value?.longitude

            viewModel.userViewModel.getRoute(currentLocation, vehicle.id)
            viewModel.observeRout()

        }
    }

    override fun removeRoute() {
        // The polyline is removed only while the view model still holds a route. polylineOfRout
        // may be null, hence the safe call.
        if (viewModel.rout != null) {
            polylineOfRout?.remove()
        }
    }

    companion object {
        /**
         * groupId defaults to an empty string when the caller passes none.
         */
        fun createArgs(
            number: String?,
            unlockByCode: Boolean,
            rideType: String,
            groupId: String = "",
        ): Bundle {
            val args = Bundle()
            // The code number may be null. extra_qr_by_code records whether it was typed in rather
            // than scanned.
            args.putString("extra_qr_code", number)
            args.putBoolean("extra_qr_by_code", unlockByCode)
            args.putString("RIDE_TYPE", rideType)
            args.putString("GROUP_ID", groupId)
            return args
        }
    }
}
