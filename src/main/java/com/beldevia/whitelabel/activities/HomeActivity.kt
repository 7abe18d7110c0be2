package com.beldevia.whitelabel.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.model.Polyline
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.databinding.ActivityHomeBinding
import com.beldevia.whitelabel.dialogs.ParkingDialog
import com.beldevia.whitelabel.dialogs.SingleVehicleDialog
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Station
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel
import com.beldevia.whitelabel.views.AvatarDraweeView
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date

@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(),
    UserManager.Listener, ReserveListener, IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, RouteListener, View.OnClickListener {

    lateinit var viewModel: HomeActivityViewModel
    var selectedStation: Station? = null
        private set
    private var vehicle: Vehicle? = null
    internal var ride: Ride? = null
    private var profileAvatarLayout: RelativeLayout? = null
    private var profileAvatar: AvatarDraweeView? = null
    var status = 0
    val scootersArray: ArrayList<Vehicle> = ArrayList()
    val bikesArray: ArrayList<Vehicle> = ArrayList()
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    lateinit var binding: ActivityHomeBinding
    private var dialogFragment: SingleVehicleDialog? = null
    private var parkingDialog: ParkingDialog? = null
    private var gotUserData = false
    private var sentRequest = false
    private var isCheckedVehicleRedZone = false
    private var justScanned = false
    private var polylineOfRout: Polyline? = null
    internal var mLocationListener: LocationListener? = null
    internal var mLocationManager: LocationManager? = null
    internal var activeLocationListener = false
    lateinit var list: Array<String>
    private var resetTimer = true
    internal var primaryColor = com.beldevia.whitelabel.compose.primaryColor
    private lateinit var reviewInfo: ReviewInfo
    private lateinit var reviewManager: ReviewManager

    var googleApiClient: GoogleApiClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        initReviewFlow()

        // Handles the launching intent through the same path as later intents. It runs before
        // viewModel is assigned, so anything it reaches through viewModel would throw
        // UninitializedPropertyAccessException.
        onNewIntent(intent)

        // This forces light mode for the whole process, not just this activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Called before viewModel exists. It only touches the location client and settings, and
        // the null check on googleApiClient limits it to one run per instance.
        enableGPSAutomatically()

        viewModel = ViewModelProvider(this)[HomeActivityViewModel::class.java]

        myClipboard = getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        setupObservers()

        setUserData()



        setupDrawerView()

        getApp().userManager.addListener(this)

        initView()

        showInstructionIfNeed()

        // The dialog is shown only if vehicle was already set by this point; otherwise nothing is
        // shown. It receives the current status value.
        val dialog = vehicle?.let {
            SingleVehicleDialog(
                this,
                it,
                status,
                this,
                this
            )
        }

        dialog?.show(supportFragmentManager)

        // Plans are fetched only for authenticated users, and only when the cached list is null or
        // empty.
        if (getApp().userManager.isAuthenticated()) {
            if (getApp().userManager.planList.isNullOrEmpty()) {
                getPlans()
            }
        }
    }

    private fun getPlans() {
        viewModel.userViewModel.getUserPlans()
    }

    /**
     * latLong is read as [latitude, longitude]. A list with fewer than two elements throws
     * IndexOutOfBoundsException.
     */
    private fun callGetUserDataWithAddress(latLong: List<Double>) {
        val getAddress = true
        viewModel.userViewModel.getUserData(this, latLong[0], latLong[1], getAddress)
    }

    /**
     * Initializes the in-app review flow and launches the Google Play review dialog.
     */
    private fun initReviewFlow() {
        // The request completes asynchronously. The review flow is launched only on success, and a
        // failed request is ignored.
        reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result!!
                val currentTime = Date().time
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)

                // The shown date is saved only when the stored review date is at least 30 days
                // ahead, or when the last shown date equals the current time
                if (getApp().storage.getLong(
                        "app_review_last_shown_date",
                        currentTime
                    ) - currentTime >= 30 * 24 * 3600 * 1000L || getApp().storage.getLong(
                        "last_shown_date",
                        currentTime
                    ) == currentTime
                ) {
                    // The date is stored when the flow completes, not when it is launched.
                    flow.addOnCompleteListener {
                        getApp().storage.putLong(
                            "app_review_last_shown_date",
                            Date().time
                        )
                    }.addOnFailureListener { exception: Exception ->
                        print(exception.message)
                    }
                }
            }
        }
    }

    // Fetches the remote config values and stores the verification option.
    private fun getRemoteConfigs() {
        getApp().remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The stored flag is the Boolean from fetchAndActivate: true when newly
                    // fetched values were activated, false when they were already active.
                    getApp().storage.setBoolean("verificationOption", task.result!!)
                }
            }
    }

    private fun setupHomeScreen() {
        // primaryColor keeps its default when the profile, fleet or sponsor colour is null.
        // parseColor throws IllegalArgumentException for a string it cannot parse, e.g. "#12345".
        getApp().userManager.profile?.let { user ->
            user.defaultFleet?.sponsorColor1?.let { color ->
                primaryColor = Color(android.graphics.Color.parseColor(color))
                updateProfilePicBorderColor()
            }
        }
        binding.homeContent.homeScreen.setContent {
            // remember keeps the first viewModel.clickedVehicle reference across recompositions.
            val clickedVehicle = remember { viewModel.clickedVehicle }
            val coroutineScope = rememberCoroutineScope()
            // With skipHalfExpanded the sheet moves only between hidden and expanded. Every state
            // change is accepted and animates linearly over 200 ms.
            val bottomSheetState = rememberModalBottomSheetState(
                initialValue = ModalBottomSheetValue.Hidden,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = LinearEasing
                ),
                confirmStateChange = { true },
                skipHalfExpanded = true
            )

            // Only the top two corners are rounded, so the sheet sits flush with the bottom edge.
            ModalBottomSheetLayout(
                sheetContent = {
                    HomeSheetContent(clickedVehicle, this@HomeActivity, coroutineScope, bottomSheetState)
                },
                sheetState = bottomSheetState,
                sheetShape = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp)
            ) {
                HomeScreenContent(this@HomeActivity, bottomSheetState)
            }
        }
    }

    /**
     * Checks the location settings for high-accuracy updates and asks the user
     * to enable GPS when a resolution is required.
     */
    private fun enableGPSAutomatically() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()
            googleApiClient?.connect()

            val locationRequest = LocationRequest.create()
            // This request is used only to check location settings, not to receive updates. High
            // accuracy with zero intervals asks for the strictest settings.
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest.interval = 0L
            locationRequest.fastestInterval = 0L

            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            // setAlwaysShow(true) shows the enable-location dialog without a "never" choice.
            builder.setAlwaysShow(true)

            val result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient!!,
                builder.build()
            )
            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(result: LocationSettingsResult) {
                    val status: Status = result.status
                    result.locationSettingsStates
                    // Only RESOLUTION_REQUIRED is acted on; every other status code is ignored.
                    // Request code 1000 identifies the result when it comes back to this activity.
                    if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            status.startResolutionForResult(
                                this@HomeActivity,
                                1000
                            )
                        } catch (_: IntentSender.SendIntentException) {
                        }
                    }
                }
            })
        }
    }

    @SuppressLint("MissingPermission")
    private fun getUserData() {
        promptLocationPermissions { granted, _ ->
            if (granted) {
                // The current fix is tried first. Otherwise the last stored location is shown and
                // sent right away, and a GPS listener is started for a fresh fix.
                val latLong = Util.getCurrentLocation(this)
                if (latLong != null) {
                    callGetUserDataWithAddress(latLong)
                } else {
                    val last = getApp().storage.getLastLocation()
                    // With no stored location either, no user data is requested until the listener
                    // reports one.
                    if (last != null) {
                        viewModel.showPlace(last)
                        callGetUserDataWithAddress(last)
                    }
                    mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // The listener is not registered if neither fine nor coarse permission is held
                    // at this point.
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        return@promptLocationPermissions
                    }
                    // The flag stops repeated calls from registering extra listeners on the same
                    // manager.
                    if (!activeLocationListener) {
                        activeLocationListener = true
                        mLocationListener = UserDataLocationListener(this)
                        // A minimum time of 0 and distance of 0 deliver every GPS fix.
                        mLocationManager?.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            0f,
                            mLocationListener!!
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * 65535 is the largest value that fits in 16 bits, the range allowed for activity request
         * codes.
         */
        const val CUSTOMIZED_REQUEST_CODE = 65535


        /**
         * number may be null, and groupId defaults to an empty string. The keys must match the
         * ones the receiving screen reads.
         */
        fun createArgs(number: String?, unlockByCode: Boolean, rideType: String, groupId: String = ""): Bundle {
            val bundle = Bundle()
            bundle.putString("extra_qr_code", number)
            bundle.putBoolean("extra_qr_by_code", unlockByCode)
            bundle.putString("RIDE_TYPE", rideType)
            bundle.putString("GROUP_ID", groupId)
            return bundle
        }

        const val LOADING_DIALOG: Int = 10256
        const val LOCK_VIEW = 10257
    }

}
