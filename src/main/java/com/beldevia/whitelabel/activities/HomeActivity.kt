/*
 * Runs the app's main screen: Compose content draws a Google map of vehicles, stations, zones and
 * a route, with a bottom panel picked by the view model's viewState (idle buttons, reservation,
 * single ride, group ride pager, paused ride or post-ride summary). Server data arrives through
 * LiveData observers registered in onCreate, and the user-updated state rebuilds the drawer and
 * header, then picks the panel from the profile's last ride, group rides and reservation. Ride
 * starts go through the camera permission prompt to the barcode scanner. onActivityResult turns
 * the scanned text into a code for LoadingCameraFragment, whose result code drives error dialogs
 * or the ride view. setUserData must run before anything that calls updateProfilePicBorderColor,
 * because it assigns the lateinit avatar views that method reads.
 */
package com.beldevia.whitelabel.activities

import android.Manifest
import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.style.ClickableSpan
import android.view.PixelCopy
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.compose.AsyncImage
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.PauseDialog
import com.beldevia.whitelabel.compose.PauseView
import com.beldevia.whitelabel.compose.ReserveView
import com.beldevia.whitelabel.compose.SingleRideView
import com.beldevia.whitelabel.compose.clickWithRipple
import com.beldevia.whitelabel.compose.mainBackground
import com.beldevia.whitelabel.compose.textColorDark
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.data.ClusteringItem
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.data.RideUnlockingState
import com.beldevia.whitelabel.databinding.ActivityHomeBinding
import com.beldevia.whitelabel.dialogs.BusinessInvestmentDialog
import com.beldevia.whitelabel.dialogs.ParkingDialog
import com.beldevia.whitelabel.dialogs.RedToGreenZoneDialog
import com.beldevia.whitelabel.dialogs.RedZoneDialog
import com.beldevia.whitelabel.dialogs.SingleVehicleDialog
import com.beldevia.whitelabel.fragments.BarCodeScannerFragment
import com.beldevia.whitelabel.fragments.HelpAndSupportFragment
import com.beldevia.whitelabel.fragments.LoadingCameraFragment
import com.beldevia.whitelabel.fragments.LockBikeFragment
import com.beldevia.whitelabel.fragments.MembershipFragment
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.fragments.ReportProblemFragment
import com.beldevia.whitelabel.fragments.RideHistoryFragment
import com.beldevia.whitelabel.fragments.SettingsFragment
import com.beldevia.whitelabel.fragments.WalletFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.helpers.LocaleHelper
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.launchers.ProfileLauncher
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Station
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.TimeUtils
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.util.Util.Companion.getLongData
import com.beldevia.whitelabel.util.Util.Companion.saveData
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel.Filter
import com.beldevia.whitelabel.views.AvatarDraweeView
import com.beldevia.whitelabel.views.TextView_
import com.beldevia.whitelabel.views.VButton
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.zxing.integration.android.IntentIntegrator
import com.rollbar.android.Rollbar
import dagger.hilt.android.AndroidEntryPoint
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * The listener interfaces let dialogs, the user manager, location services, route callbacks and
 * drawer rows all call back into this one activity. The callbacks below turn into navigation,
 * view-model calls or dialogs.
 */
@AndroidEntryPoint(AppActivity::class)
class HomeActivity : Hilt_HomeActivity(),
    UserManager.Listener, ReserveListener, IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, RouteListener, View.OnClickListener {

    /**
     * Assigned in onCreate before setupObservers, setupDrawerView and initView, which all read it.
     * Touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: HomeActivityViewModel
    var selectedStation: Station? = null
        private set
    /**
     * Set only by getReserveCount. onCreate builds a SingleVehicleDialog from it only when it
     * already holds a vehicle at that point.
     */
    private var vehicle: Vehicle? = null
    /**
     * Assigned in the user-updated observer (last ride with status 10 and no feedback), in
     * updateView for status 1 and in the LOADING_DIALOG fallback of onActivityResult. Reading it
     * before one of these has run throws.
     */
    lateinit var ride: Ride
    private lateinit var profileAvatarLayout: RelativeLayout
    private lateinit var profileAvatar: AvatarDraweeView
    /**
     * Chooses the branch of updateView: 0 sets the initial panel, 1 the ride panels, 2 the review
     * panel, and 4 refreshes the reserved vehicle. The observers and activity results set it to 1
     * or 2 before calling updateView.
     */
    var status = 0
    val scootersArray: ArrayList<Vehicle> = ArrayList()
    val bikesArray: ArrayList<Vehicle> = ArrayList()
    /**
     * Obtained from the application context in onCreate. copyTextToClipboard dereferences it with
     * !!, so it must not be used before onCreate.
     */
    private var myClipboard: ClipboardManager? = null
    private lateinit var myClip: ClipData
    lateinit var binding: ActivityHomeBinding
    var dialogFragment: SingleVehicleDialog? = null
    private var parkingDialog: ParkingDialog? = null
    /**
     * Becomes true on the first STATE_USER_UPDATED. The socket setup and spinner reset tied to it
     * run only on that first load, not on later user updates.
     */
    private var gotUserData = false
    private var sentRequest = false
    /**
     * Keeps the RedToGreenZoneDialog to one showing per activity instance, however often user data
     * is reloaded.
     */
    private var isCheckedVehicleRedZone = false
    /**
     * Set after a scan result has been forwarded to LoadingCameraFragment.
     */
    private var justScanned = false
    private var routePolyline: Polyline? = null
    /**
     * Created in getUserData when no current location is available. activeLocationListener stops a
     * second call from registering another listener while it is true.
     */
    internal var mLocationListener: LocationListener? = null
    internal var mLocationManager: LocationManager? = null
    internal var activeLocationListener = false
    /**
     * The six built-in drawer titles, filled in setupDrawerView and passed again by setDrawerView
     * before the fleet entries are added. onClick compares row titles with menu entries 0 to 5 in
     * this same order.
     */
    lateinit var list: Array<String>
    /**
     * Cleared when LockBikeFragment returns with LOCK_VIEW.
     */
    private var resetTimer = true
    /**
     * Brand colour shared by the Compose buttons and icons. setupHomeScreen replaces it from the
     * fleet's sponsorColor1, and each user update replaces it from Util.getPrimaryColor.
     */
    internal var primaryColor = com.beldevia.whitelabel.compose.primaryColor
    private lateinit var reviewInfo: ReviewInfo
    private lateinit var reviewManager: ReviewManager

    /**
     * Built and connected once in enableGPSAutomatically. The null check there stops later calls
     * from creating another client.
     */
    var googleApiClient: GoogleApiClient? = null

    /**
     * The order of steps matters. The binding exists before any view is touched. The view model
     * exists before setupObservers and setupDrawerView use it. setUserData assigns the avatar
     * views that setupDrawerView reads through updateProfilePicBorderColor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        initReviewFlow()

        // Handles the launching intent the same way as later ones, so a notification title or body
        // that started the activity is shown in a dialog too.
        onNewIntent(intent)

        // Forces the light theme for the whole app process, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Asks for high-accuracy location settings. A resolution dialog comes back through
        // onActivityResult with request code 1000, which reloads user data on RESULT_OK.
        enableGPSAutomatically()

        viewModel = ViewModelProvider(this)[HomeActivityViewModel::class.java]

        myClipboard = getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Registers every LiveData observer with this activity as owner. They receive values only
        // while the activity is at least started and are removed when it is destroyed.
        setupObservers()

        // Must run before setupDrawerView, because it assigns profileAvatar and
        // profileAvatarLayout, which updateProfilePicBorderColor reads.
        setUserData()



        setupDrawerView()

        // Paired with removeListener in onDestroy. onStateChanged then refreshes the header on
        // STATE_NONE and STATE_ADDED.
        getApp().userManager.addListener(this)

        initView()

        // Reads the profile present at this moment, so a signed-out user or a missing profile gets
        // no instruction link.
        showInstructionIfNeed()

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

        // Plans are fetched only for a signed-in user whose plan list is null or empty, so a list
        // already present is not loaded again.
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
     * Takes the latitude from index 0 and the longitude from index 1. A list with fewer than two
     * entries throws IndexOutOfBoundsException. The address is always requested from this path.
     */
    private fun callGetUserDataWithAddress(latLong: List<Double>) {
        val getAddress = true
        viewModel.userViewModel.getUserData(this, latLong[0], latLong[1], getAddress)
    }

    /**
     * Initializes the in-app review flow and launches the Google Play review dialog.
     */
    private fun initReviewFlow() {
        reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // task.result holds the ReviewInfo that launchReviewFlow needs. It is read only
                // inside this success branch, so a failed request leaves reviewInfo unassigned and
                // nothing is launched.
                reviewInfo = task.result!!
                val currentTime = Date().time
                // With no stored value the default equals currentTime, and that equality is how
                // the test below spots the first run. The window is 30 * 24 * 3600 * 1000L =
                // 2,592,000,000 ms, computed as Long because of the final 1000L. A date 29 days
                // old gives 2,505,600,000 and is skipped.
                val lastShown = getApp().storage.getLong("app_review_last_shown_date", currentTime)

                // The flow is launched and its date saved only when the stored review date is at
                // least 30 days old, or when none is stored yet
                if (currentTime - lastShown >= 30 * 24 * 3600 * 1000L || lastShown == currentTime) {
                    val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                    // The date is stored when the flow completes, whether or not the user actually
                    // left a review, so the next prompt waits the full window again.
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
        // fetchAndActivate finishes asynchronously. The flag is written to storage only when the
        // task succeeds, so a failed fetch leaves the previously stored value in place.
        getApp().remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    getApp().storage.setBoolean("verificationOption", getApp().remoteConfig.getBoolean("verificationOption"))
                }
            }
    }

    /**
     * Runs on every onResume, so setContent replaces the Compose tree each time and the brand
     * colour is read from the profile again.
     */
    private fun setupHomeScreen() {
        // android.graphics.Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for other strings. Without a profile, a default fleet or a
        // colour, the previous primaryColor stays.
        getApp().userManager.profile?.let { user ->
            user.defaultFleet?.sponsorColor1?.let { color ->
                primaryColor = Color(android.graphics.Color.parseColor(color))
                updateProfilePicBorderColor()
            }
        }
        binding.homeContent.homeScreen.setContent {
            // remember keeps the view model's clickedVehicle holder across recompositions, rather
            // than fetching it again each time the content recomposes.
            val clickedVehicle = remember { viewModel.clickedVehicle }
            val coroutineScope = rememberCoroutineScope()
            // The sheet starts hidden and animates for 200 ms with linear easing. skipHalfExpanded
            // moves it straight between hidden and expanded. A confirmValueChange that accepts
            // every value lets any drag or tap change its state.
            val bottomSheetState = rememberModalBottomSheetState(
                initialValue = ModalBottomSheetValue.Hidden,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = LinearEasing
                ),
                confirmValueChange = { true },
                skipHalfExpanded = true
            )

            // The sheet content and HomeScreenContent receive the same bottomSheetState, so either
            // side can show or hide the sheet.
            ModalBottomSheetLayout(
                sheetContent = {
                    SingleVehicleSheetContent(clickedVehicle, this@HomeActivity, coroutineScope, bottomSheetState)(this)
                },
                sheetState = bottomSheetState,
                sheetShape = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp)
            ) {
                HomeScreenContent(this@HomeActivity, bottomSheetState)()
            }
        }
    }

    /**
     * Checks the location settings for high-accuracy updates and asks the user
     * to enable GPS when a resolution is required.
     */
    private fun enableGPSAutomatically() {
        // The null check makes the whole setup run once per activity instance. Later calls do
        // nothing.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()
            googleApiClient?.connect()

            val locationRequest = LocationRequest.create()
            // High accuracy with zero intervals is the strictest request, so the settings check
            // asks for GPS-level location to be switched on.
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest.interval = 0L
            locationRequest.fastestInterval = 0L

            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)

            val result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient!!,
                builder.build()
            )
            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(result: LocationSettingsResult) {
                    val status: Status = result.status
                    result.locationSettingsStates
                    // Only RESOLUTION_REQUIRED is acted on. The system dialog is started with
                    // request code 1000, and onActivityResult reloads user data when it returns
                    // with RESULT_OK. Every other status code, success included, does nothing
                    // here.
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

    /**
     * Loads the user's data with the device position. With a current fix it asks for the data and
     * address at once. Otherwise it falls back to the stored last location, moving the map there,
     * and registers a GPS listener that UserDataLocationListener handles. Nothing happens when
     * location permission is denied.
     */
    @SuppressLint("MissingPermission")
    fun getUserData() {
        promptLocationPermissions { granted, _ ->
            if (granted) {
                val latLong = Util.getCurrentLocation(this)
                if (latLong != null) {
                    callGetUserDataWithAddress(latLong)
                } else {
                    val last = getApp().storage.getLastLocation()
                    if (last != null) {
                        viewModel.showPlace(last)
                        callGetUserDataWithAddress(last)
                    }
                    // requestLocationUpdates needs fine or coarse location granted, so the check
                    // is repeated here. Without either permission the callback returns before
                    // registering anything.
                    mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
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
                    // While the flag is true, later calls skip this block, so a second listener is
                    // not added. A minimum time of 0 and distance of 0 ask for every update the
                    // GPS provider delivers.
                    if (!activeLocationListener) {
                        activeLocationListener = true
                        mLocationListener = UserDataLocationListener(this)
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

    /**
     * Draws the map, the brand logos and the bottom panel chosen by viewState. Vehicles and
     * stations are filtered to the camera's visible bounds on each recomposition and drawn as
     * cluster items. Zones and the socket are requested once the map reports it has loaded.
     */
    @OptIn(ExperimentalMaterialApi::class, ExperimentalPagerApi::class, ExperimentalComposeUiApi::class)
    @Composable
    fun HomeScreen(
        modifier: Modifier = Modifier,
        sheetState: ModalBottomSheetState,
    ) {
        Box(modifier = modifier) {
            val context: HomeActivity = this@HomeActivity
            val pagerState = rememberPagerState(initialPage = 0)
            val coroutineScope = rememberCoroutineScope()
            val configuration = LocalConfiguration.current
            // Screen width in pixels, used to scroll the group-ride pager by exactly one page. For
            // example, 411 dp at density 2.625 gives about 1079 px.
            val screenWidth = with(LocalDensity.current) { configuration.screenWidthDp.dp.toPx() }
            val currentLocation by viewModel.currentLocation.observeAsState()
            // The initial camera target is the current location if it is already known. The zoom
            // keeps the default position's value.
            val cameraPositionState = rememberCameraPositionState {
                currentLocation?.let { position = CameraPosition.fromLatLngZoom(it, position.zoom) }
            }
            val mapUiSettings by remember {
                mutableStateOf(
                    MapUiSettings(
                        compassEnabled = false,
                        myLocationButtonEnabled = false,
                        zoomControlsEnabled = false
                    )
                )
            }
            // Kept in remember, so isMyLocationEnabled reflects the permission at first
            // composition only. A permission granted later takes effect when setupHomeScreen
            // rebuilds the composition on the next resume.
            val mapProperties by remember {
                mutableStateOf(
                    MapProperties(
                        isMyLocationEnabled = isLocationPermissionGranted(),
                        mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style),
                        maxZoomPreference = 30f
                    )
                )
            }


            val lifecycleOwner = LocalLifecycleOwner.current

            // On every create and resume the socket and the zone list are set up and a fresh location
            // is requested. The observer is removed on dispose and registered again if the lifecycle
            // owner changes, so resumes are never counted twice.
            DisposableEffect(lifecycleOwner) {
                val observer = HomeScreenLifecycleObserver(context)
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            val allVehiclesMap = remember { viewModel.allVehiclesMap }
            val zoneList = viewModel.zoneList.observeAsState()
            val routeState = viewModel.route.observeAsState()
            val route by routeState
            val allStationsMap = remember { viewModel.allStationsMap }
            val isMapLoaded = remember { mutableStateOf(false) }
            val reservedVehicle by remember { viewModel.reservedVehicle }
            val groupRidesList by viewModel.groupRidesList.observeAsState()

            // Only vehicles without a station and stations inside the visible region are shown
            val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
            // projection is null until the map has been laid out, so bounds is null and both lists
            // are empty on the first frames. The == true check turns that null into false.
            val filterVehicles = allVehiclesMap.values.filter {
                val inBounds = bounds?.contains(it.position) == true
                inBounds && it.station == null
            }
            val filterStations = allStationsMap.values.filter {
                bounds?.contains(it.position) == true
            }
            val mapFilterVehicles = filterVehicles.map {
                // Each ClusteringItem carries either a vehicle or a station, with the other side
                // null, plus the position, name and snippet used by its marker.
                ClusteringItem(it, null, it.position, it.name, it.snippet)
            }
            val mapFilterStations = filterStations.map {
                ClusteringItem(null, it, it.position, it.name, it.snippet)
            }

            // Vehicles come first, then stations. The list is rebuilt on every recomposition from
            // the current bounds.
            val clusterItemList = ArrayList<ClusteringItem>().also { array ->
                array.addAll(mapFilterVehicles)
                array.addAll(mapFilterStations)
            }

            // Runs again whenever currentLocation changes and animates the camera to it, keeping
            // the current zoom.
            LaunchedEffect(key1 = currentLocation) {
                currentLocation?.let { cameraPositionState.animate(CameraUpdateFactory.newLatLng(it)) }
            }

            LaunchedEffect(cameraPositionState.isMoving) {
                if (!cameraPositionState.isMoving) {
                    cameraPositionState.projection
                }
            }

            var clusterItems: List<ClusteringItem> = clusterItemList
            LaunchedEffect(key1 = clusterItems) {
                clusterItems = clusterItemList
            }


            // Runs once when this content enters the composition. If a location is already known,
            // it jumps the camera there without animation.
            LaunchedEffect(key1 = Unit) {
                viewModel.currentLocation.value?.let {
                    cameraPositionState.move(CameraUpdateFactory.newLatLng(it))
                }
            }

            // Zones and the socket are requested from onMapLoaded, so each rebuilt composition
            // (one per onResume) asks for them again once the map is ready. The camera then
            // animates to the current location if one is known.
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                properties = mapProperties,
                uiSettings = mapUiSettings,
                onMapLoaded = {
                    isMapLoaded.value = true
                    viewModel.userViewModel.getZones(getApp().settings)
                    viewModel.setupSocket()
                    coroutineScope.launch {
                        currentLocation?.let { cameraPositionState.animate(CameraUpdateFactory.newLatLng(it)) }
                    }
                }) {
                // Markers, zones and the route are drawn only after onMapLoaded has fired.
                HomeMapContent(clusterItems, context, isMapLoaded, coroutineScope, sheetState, cameraPositionState, zoneList, routeState)()
            }

            //  The navigation button in the top start corner
            IconButton(
                onClick = { context.onNavigationSelected() },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .clip(CircleShape),
            ) {
                // Opens the navigation drawer from its start edge.
                Icon(imageVector = Icons.Filled.Menu, contentDescription = null)
            }

            //  The logo of the fleet
            val logoPadding = 10.dp
            // ContentScale.Inside shrinks a large fleet logo to fit the 300 by 40 dp box without
            // enlarging a small one.
            AsyncImage(
                model = getApp().userManager.profile?.getDefaultFleetLogoUrl(context) ?: "",
                contentDescription = null,
                modifier = Modifier
                    .padding(top = logoPadding)
                    .size(300.dp, 40.dp)
                    .align(Alignment.TopCenter),
                contentScale = ContentScale.Inside
            )

            //  The logo of the sponsor
            AsyncImage(
                model = getApp().userManager.profile?.getDefaultSponsorLogos(context)
                    ?.getOrNull(0) ?: "",
                contentDescription = null,
                modifier = Modifier
                    .padding(top = logoPadding, end = logoPadding)
                    .size(30.dp)
                    .align(Alignment.TopEnd),
            )

            //  The body of the main page
            val viewState = viewModel.viewState.observeAsState()
            // Read through remember from the view model's holder. While it is true, the pause
            // dialog at the end of this function is drawn over whichever panel is active.
            val shouldShowPauseDialog by remember { viewModel.shouldShowPauseDialog }

            // At most one panel is drawn for the current state. A null state, or one not listed,
            // draws nothing below the logos.
            when(val state = viewState.value) {
                is HomeActivityViewModel.State.InitialState -> {
                    // Idle panel: tool buttons on both sides sit 108 dp above the bottom edge,
                    // clear of the ride button row drawn below them.
                    Box(
                        Modifier
                            .padding(start = 22.dp, end = 22.dp, bottom = 108.dp)
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth(),
                    ) {
                        Column(
                            Modifier
                                .align(Alignment.CenterStart)) {
                            // Opens the vehicle-type filter dialog. Choosing an entry stores the
                            // filter and sets up the socket again.
                            Button(onClick = { context.onFilterSettingsClicked() }, modifier = Modifier.size(35.dp), shape = RoundedCornerShape(9.dp), contentPadding = PaddingValues(7.dp), colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.filter),
                                    contentDescription = null,
                                    modifier = Modifier.size(21.dp),
                                    tint = primaryColor
                                )
                            }
                            // Goes to the problem report screen, or to phone registration for a
                            // signed-out user.
                            Button(onClick = { context.onClickReportProblem() }, modifier = Modifier.padding(top = 13.dp).size(35.dp), shape = RoundedCornerShape(9.dp), contentPadding = PaddingValues(7.dp), colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.information),
                                    contentDescription = null,
                                    modifier = Modifier.size(21.dp),
                                    tint = primaryColor
                                )
                            }
                        }
                        Column(
                            Modifier
                                .align(Alignment.CenterEnd)) {
                            // Asks the view model for a fresh location. The LaunchedEffect keyed
                            // on currentLocation then moves the camera.
                            Button(onClick = { viewModel.getCurrentLocation() }, modifier = Modifier.size(35.dp), shape = RoundedCornerShape(9.dp), contentPadding = PaddingValues(7.dp), colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.location),
                                    contentDescription = null,
                                    modifier = Modifier.size(21.dp),
                                    tint = primaryColor
                                )
                            }


                            val isRefreshing by viewModel.isRefreshing.observeAsState()
                            // rotation only grows, by 360 per refresh, so each refresh animates
                            // one more full turn: 0 to 360, then 360 to 720.
                            var rotation by remember {
                                mutableStateOf(0f)
                            }
                            val rotateAnim = remember { Animatable(rotation) }

                            // Keyed on isRefreshing, so every change of the flag relaunches the
                            // effect. Only a change to true adds a turn.
                            LaunchedEffect(key1 = isRefreshing) {
                                if (isRefreshing == true) {
                                    rotation += 360f
                                    rotateAnim.animateTo(rotation)
                                }
                            }
                            // Resets the filter, clears and reloads the zones and sets up the
                            // socket. isRefreshing goes back to false on STATE_GOT_ZONES or on a
                            // user error message.
                            Button(onClick = { context.onClickRefresh() }, modifier = Modifier.padding(top = 13.dp).size(35.dp), shape = RoundedCornerShape(9.dp), contentPadding = PaddingValues(7.dp), colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.refresh),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(21.dp)
                                        .rotate(rotateAnim.value),
                                    tint = primaryColor
                                )
                            }
                        }
                    }

                    // The close badge appears only while the view model holds a non-blank route.
                    // Tapping it removes the route.
                    if (!route.isNullOrBlank()) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_close_white),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 10.dp))
                                .background(primaryColor)
                                .clickWithRipple { viewModel.removeRoute() }
                                .padding(5.dp),
                            tint = mainBackground
                        )
                    }

                    // groupRidesEnabled is set true on a user update when the default fleet has
                    // isGroupRideOn. It switches the row from one scan button to a 0.6/0.4 split
                    // with the group button, and swaps the scan button's colours.
                    val isEnabled by viewModel.groupRidesEnabled.observeAsState()
                    // One font size is shared by both ride buttons. Each layout that overflows its
                    // width shrinks it by 10 percent and recomposes (20 sp, 18 sp, 16.2 sp, and so
                    // on) until both labels fit on one line.
                    var fontSize by remember { mutableStateOf(20.sp) }
                    Row(
                        Modifier
                            .padding(22.dp)
                            .align(Alignment.BottomCenter),
                        horizontalArrangement = Arrangement.spacedBy(9.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        if (isEnabled == true) {
                            // Passes the first group ride's groupId to onRideBtnClick, or an empty
                            // id when there are none. The label also switches to label_add_ride
                            // once a group ride exists.
                            Button(modifier = Modifier
                                .height(56.dp)
                                .weight(0.6f),
                                onClick = {
                                    val groupId = if (!groupRidesList.isNullOrEmpty()) groupRidesList?.get(0)?.groupId else ""
                                    context.onRideBtnClick(RideType.GROUP_RIDE, groupId ?: "")
                                },
                                shape = RoundedCornerShape(12.dp),
                                contentPadding = PaddingValues(horizontal = 22.dp),
                                colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_group_ride),
                                    contentDescription = null,
                                    tint = primaryColor
                                )
                                val rideLabel = if(groupRidesList.isNullOrEmpty()) R.string.label_group_ride else R.string.label_add_ride
                                Text(
                                    text = stringResource(id = rideLabel),
                                    modifier = Modifier.padding(start = 13.dp),
                                    color = textColorDark,
                                    fontSize = fontSize,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1,
                                    onTextLayout = { result ->
                                        if (result.didOverflowWidth) fontSize *= 0.9f
                                    }
                                )
                            }
                        }
                        // Single-ride scan button, weighted 0.4 next to the group button. It takes
                        // the inverted colour pair when group rides are enabled.
                        Button(modifier = Modifier
                            .height(56.dp)
                            .weight(0.4f),
                            onClick = {
                                context.onRideBtnClick(RideType.SINGLE_RIDE)
                            },
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = if(isEnabled == true) primaryColor else mainBackground, contentColor = if(isEnabled == true) mainBackground else primaryColor)) {
                            Icon(
                                painter = painterResource(id = R.drawable.icon_scan),
                                contentDescription = null,
                                tint = if(isEnabled == true) mainBackground else primaryColor
                            )
                            val rideLabelText = if(isEnabled == true) R.string.label_scan else R.string.scan_ride
                            Text(
                                text = stringResource(id = rideLabelText),
                                modifier = Modifier.padding(start = 13.dp),
                                color = if(isEnabled == true) mainBackground else textColorDark,
                                fontSize = fontSize,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                onTextLayout = { result ->
                                    if (result.didOverflowWidth) fontSize *= 0.9f
                                }
                            )
                        }
                    }
                }
                is HomeActivityViewModel.State.ReservedState -> {
                    // Shows TimeUtils.formatTime(900000L) until the view model's time emits its
                    // first value.
                    val time by viewModel.time.observeAsState(TimeUtils.formatTime(900000L))
                    // Falls back to an empty rate list when no profile is loaded.
                    val rates = getApp().userManager.profile?.rates ?: emptyList()
                    ReserveView(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        vehicle = reservedVehicle,
                        time = time,
                        rates = rates,
                        onCopy = context::copyTextToClipboard,
                        onRing = context::ringFromReserve,
                        onCancel = context::cancelReservation,
                        onRide = context::onRideBtnClick,
                        primaryColor = primaryColor,
                    )
                }
                is HomeActivityViewModel.State.SingleRideState -> {
                    val ride = state.singleRide
                    val rates = getApp().userManager.profile.rates
                    val isPauseEnabled = getApp().userManager.profile.defaultFleet.isPauseEnabled
                    // The ride comes from the state object itself. Ending it first stores the ride
                    // in the user manager, then onClickEndRide opens LockBikeFragment with the end
                    // type the view reports.
                    SingleRideView(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        ride = ride,
                        primaryColor = primaryColor,
                        rates = rates,
                        shouldShowPause = isPauseEnabled ?: false,
                        onVehicleNameClicked = context::copyTextToClipboard,
                        onUnlockClicked = context::unlock,
                        onPauseClicked = { viewModel.shouldShowPauseDialog.value = true },
                        onRingClicked = context::onClickRingFromRide,
                        onEndRideClicked = { ride, endType ->
                            getApp().userManager.ride = ride
                            context.onClickEndRide(
                                ride,
                                endType = endType
                            )}
                    )
                }
                is HomeActivityViewModel.State.GroupRideState -> {
                    // Two pages: page 0 lists the group rides with their action buttons, page 1
                    // shows the ride picked from that list. Moving between them scrolls one screen
                    // width in code.
                    HorizontalPager(
                        count = 2,
                        modifier = Modifier.align(Alignment.BottomCenter),
                        state = pagerState,
                        verticalAlignment = Alignment.Bottom
                    ) { page ->
                        when (page) {
                            0 -> {
                                Column(Modifier.fillMaxWidth()) {
                                    if (!groupRidesList.isNullOrEmpty()) {
                                        context.GroupRideListView(groupRidesList) { selectedRide ->
                                            context.viewModel.selectedRideListIndex.value = selectedRide
                                            // The index is stored before scrolling, because
                                            // RideDetailView on page 1 reads selectedRideListIndex
                                            // to pick its ride.
                                            coroutineScope.launch { pagerState.animateScrollBy(screenWidth) }
                                        }
                                    }
                                    Row(
                                        Modifier.padding(22.dp),
                                        horizontalArrangement = Arrangement.spacedBy(9.dp)
                                    ) {
                                        // Unlock-all and end-all are offered only for two or more
                                        // group rides; unlock-all calls unlock once for each ride.
                                        if (!groupRidesList.isNullOrEmpty() && groupRidesList!!.size > 1) {
                                            Button(
                                                onClick = { groupRidesList?.forEach { context.unlock(it) } },
                                                modifier = Modifier.weight(1f),
                                                shape = RoundedCornerShape(9.dp),
                                                colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
                                                contentPadding = PaddingValues(horizontal = 22.dp, vertical = 20.dp)
                                            ) {
                                                Icon(imageVector = Icons.Filled.Lock, contentDescription = null)
                                            }
                                            // EndAllGroupRidesAction receives the live State of
                                            // groupRidesList rather than a copy of the list taken
                                            // here.
                                            Button(
                                                onClick = EndAllGroupRidesAction(context, viewModel.groupRidesList.observeAsState()),
                                                modifier = Modifier.weight(1f),
                                                shape = RoundedCornerShape(9.dp),
                                                colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
                                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 20.dp)
                                            ) {
                                                Text(text = stringResource(R.string.end_all_rides), color = mainBackground, fontWeight = FontWeight.Bold, maxLines = 1)
                                            }
                                        }
                                        // Passes the first group ride's groupId, or an empty id,
                                        // so the next scan is made with RideType.GROUP_RIDE and
                                        // that id.
                                        Button(
                                            onClick = {
                                                context.onRideBtnClick(RideType.GROUP_RIDE, groupRidesList?.firstOrNull()?.groupId ?: "")
                                            },
                                            modifier = Modifier
                                                .height(56.dp)
                                                .weight(1f),
                                            shape = RoundedCornerShape(12.dp),
                                            colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground)
                                        ) {
                                            Icon(
                                                painter = painterResource(id = R.drawable.ic_group_ride),
                                                contentDescription = null,
                                                tint = primaryColor
                                            )
                                            val rideLabel = if (groupRidesList.isNullOrEmpty()) R.string.label_group_ride else R.string.label_add_ride
                                            Text(
                                                text = stringResource(id = rideLabel),
                                                modifier = Modifier.padding(start = 13.dp),
                                                color = textColorDark,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                        // The single-ride scan button appears only when the group
                                        // list is empty and the view model holds no single ride.
                                        if (groupRidesList?.isEmpty() == true && context.viewModel.singleRide.value == null) {
                                            Button(
                                                onClick = { context.onRideBtnClick(RideType.SINGLE_RIDE) },
                                                modifier = Modifier
                                                    .height(56.dp)
                                                    .weight(1f),
                                                shape = RoundedCornerShape(12.dp),
                                                colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)
                                            ) {
                                                Icon(
                                                    painter = painterResource(id = R.drawable.icon_scan),
                                                    contentDescription = null,
                                                    tint = primaryColor
                                                )
                                                Text(
                                                    text = stringResource(id = R.string.scan_ride),
                                                    modifier = Modifier.padding(start = 13.dp),
                                                    color = textColorDark,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            1 -> {
                                // The back callback scrolls one screen width to the left,
                                // returning to the list page.
                                context.RideDetailView {
                                    coroutineScope.launch { pagerState.animateScrollBy(-screenWidth) }
                                }
                            }
                            else -> {}
                        }
                    }
                }
                is HomeActivityViewModel.State.LeaveAReviewState -> {
                    // Forwards the report type, vehicle type and code to ReportProblemFragment as
                    // REPORT_TYPE, VEHICLE_TYPE and VEHICLE_CODE.
                    context.LeaveAReviewView(Modifier.align(Alignment.BottomCenter)) {
                        reportType: Int,
                        vehicleType: Int,
                        code: String? ->
                        context.navigate(
                            ReportProblemFragment::class.java, BundleBuilder()
                                .putInt("REPORT_TYPE", reportType)
                                .putInt("VEHICLE_TYPE", vehicleType)
                                .putString("VEHICLE_CODE", code).toBundle()
                        )
                }
                }
                is HomeActivityViewModel.State.PausedRideState -> {
                    val ride = state.singleRide
                    val lastRide = getApp().userManager.profile.lastRide
                    // Uses maxMinute of the last ride's latest pause. It falls back to 15 when
                    // there is no last ride, no pause or no maxMinute.
                    val pauseMinutes = lastRide?.pauses?.lastOrNull()?.maxMinute ?: 15
                    val rates = getApp().userManager.profile.rates
                    PauseView(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        pausedRide = ride,
                        pauseMaxTime = pauseMinutes,
                        rates = rates,
                        onVehicleNameClicked = context::copyTextToClipboard,
                        onRingClicked = context::ring,
                        onStartRideClicked = { pausedRide ->
                            Util.getCurrentLocation(context).also {
                                // The location may be null when no fix is available. It is passed
                                // to restartRide as it is.
                                viewModel.rideViewModel.restartRide(pausedRide, it)
                            }
                        },
                        onPauseMaxTimeReached = context::getUserData,
                        primaryColor = primaryColor,
                    )
                }
                else -> {}
            }

            // Shown over any panel while shouldShowPauseDialog is true. Dismissing it outside its
            // content sets the flag back to false.
            if(shouldShowPauseDialog) {
                Dialog(
                    onDismissRequest = {
                        viewModel.shouldShowPauseDialog.value = false
                    }
                ) {
                    // Reads the ride from the user manager, which the single-ride end action and
                    // the user-updated observer keep set.
                    val ride = getApp().userManager.ride
                    val rates = getApp().userManager.profile.rates
                    PauseDialog(
                        ride = ride,
                        rates = rates,
                        primaryColor = primaryColor,
                        onPauseClicked = PauseRideHandler(context),
                        onCancelClicked = DismissPauseDialog(context),
                    )
                }
            }
        }
    }

    /**
     * True only when both fine and coarse location are granted. HomeScreen uses it to switch on
     * the map's my-location layer.
     */
    private fun isLocationPermissionGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
            this,
            permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Puts the text on the clipboard as plain text with the label "text" and confirms with a short
     * toast. The ride panels use it for vehicle names.
     */
    fun copyTextToClipboard(text: String) {
        myClip = ClipData.newPlainText("text", text)
        myClipboard!!.setPrimaryClip(myClip)

        Toast.makeText(app, "Text Copied", Toast.LENGTH_SHORT).show()
    }

    /**
     * Summarises the finished ride or group ride. For a group it adds up the cost, distance and
     * calories of every ride and takes the longest duration, then converts metres to kilometres
     * before passing everything to LeaveAReviewViewContent. The feedback holder starts as an empty
     * View and is handed on as viewDelegate.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @ExperimentalComposeUiApi
    @SuppressLint("UnrememberedMutableState")
    @Composable
    fun LeaveAReviewView(
        modifier: Modifier = Modifier,

        onReportClicked: (reportType: Int,vehicleType: Int, vehicleCode: String?) -> Unit
    ) {
        val feedback = remember {
            mutableStateOf<View>(View(this))
        }



        val ride = app.userManager.profile?.lastRide

        //cost
        val cost = if (app.userManager.profile.lastGroupRide == null) {
            ride?.cost ?: 0f
        } else {
            // Null costs count as zero, so rides costing 2.5 and null give 2.5. The sum is kept as
            // Double and narrowed to Float at the end.
            var totalCost = 0.0
            app.userManager.profile.lastGroupRide!!.forEach { ride ->
                totalCost += ride.cost?.toDouble() ?: 0.0
            }
            totalCost.toFloat()
        }
        val distanceMeters = if (app.userManager.profile.lastGroupRide == null) {
            ride?.distance ?: 0f
        } else {
            var totalDistance = 0.0
            app.userManager.profile.lastGroupRide!!.forEach { ride ->
                totalDistance += ride.distance?.toDouble() ?: 0.0
            }
            totalDistance.toFloat()
        }
        // Distance is summed in metres and then divided by 1000. Rides of 1200 m and 800 m give
        // 2000 m, shown as 2.0.
        val distance = distanceMeters / 1000
        val calories = if (app.userManager.profile.lastGroupRide == null) {
            ride?.calories ?: 0f
        } else {
            var totalCalories = 0.0
            app.userManager.profile.lastGroupRide!!.forEach { ride ->
                totalCalories += ride.calories?.toDouble() ?: 0.0
            }
            totalCalories.toFloat()
        }

        // Longest ride of the group
        val duration = if (app.userManager.profile.lastGroupRide == null) {
            ride?.duration ?: 0L
        } else {
            // maxOf throws NoSuchElementException for an empty array, so this branch needs at
            // least one ride in lastGroupRide. Null durations count as 0.
            app.userManager.profile.lastGroupRide!!.maxOf { ride -> ride.duration ?: 0L }
        }


        // Taken from the profile fleet whose id matches the last ride's fleet. It is null when
        // none matches or there is no last ride.
        val currency =
            app.userManager.profile?.fleets?.firstOrNull { it.id == ride?.fleet }?.currency

        BackHandler(false) {
            app.userManager.saveFeedback(ride?.id, 1)

            getUserData()
            viewModel.setInitialState()
        }
        Card(
            modifier = modifier

                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = 22.dp
                )
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            elevation = 4.dp
        ) {
            LeaveAReviewViewContent(
                modifier = modifier,
                activity = this,
                duration = duration,
                distance = distance,
                calories = calories,
                viewDelegate = feedback,
                cost = cost,
                currency = currency,
                lastRide = ride,
                onReportClicked = onReportClicked
            )
        }
    }

    /**
     * Hosts the results in a separate ComposeView inside an AndroidView, so a real View exists
     * that can be captured. returnView receives that view once, when the factory runs, and
     * shareResults can later copy its pixels.
     */
    @Composable
    fun LeaveAReviewResultsView(
        duration: Long,
        distance: Float,
        calories: Float,
        returnView: (View) -> Unit
    ) {
        val currentView = LocalView.current
        AndroidView(factory = {
            val composeView = ComposeView(this@HomeActivity).apply {
                setContent {
                    LeaveAReviewResultsContent(duration, distance, calories, this@HomeActivity)
                }
            }
            returnView(composeView)
            composeView
        })
    }

    /**
     * Captures the given view and shares the bitmap. Nothing is shared if the pixel copy does not
     * succeed.
     */
    fun shareResults(view: View) {
        captureView(view, window) { bitmap -> Util.shareBitmap(bitmap, this) }
    }

    /**
     * On Android O and above, PixelCopy copies the view's rectangle from the window: a 200 by 100
     * px view at window position (40, 300) gives Rect(40, 300, 240, 400), and the result arrives
     * on the main looper. Older versions redraw the view into an RGB_565 bitmap, which has no
     * alpha channel. The view must be laid out, since createBitmap throws for a width or height of
     * 0.
     */
    @SuppressLint("NewApi")
    private fun captureView(view: View, window: Window, bitmapCallback: (Bitmap) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val bitmap = Bitmap.createBitmap(
                view.width, view.height,
                Bitmap.Config.ARGB_8888
            )
            val locationOfViewInWindow = IntArray(2)
            view.getLocationInWindow(locationOfViewInWindow)
            val x = locationOfViewInWindow[0]
            PixelCopy.request(
                window,
                Rect(
                    x, locationOfViewInWindow[1],
                    x + view.width, locationOfViewInWindow[1] + view.height
                ),
                bitmap,
                { copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        bitmapCallback.invoke(bitmap)
                    }
                },
                Handler(Looper.getMainLooper())
            )
        } else {
            val bitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // Detaches the bitmap from the canvas before handing it on.
            canvas.setBitmap(null)
            bitmapCallback.invoke(bitmap)
        }
    }

    /**
     * Shows the group ride at selectedRideListIndex, which the list page sets before scrolling
     * here. A null list makes ride null and the !! below throws, and an index beyond the list
     * throws as well.
     */
    @Composable
    fun RideDetailView(onBackPressed: () -> Unit) {
        val ride = viewModel.groupRidesList.value?.get(viewModel.selectedRideListIndex.value)
        var duration = remember { mutableStateOf(ride!!.duration) }

        // Keyed on duration.value, so each increment restarts the effect, which waits a second and
        // adds one again. The count rises by one per second. A null duration stays null.
        LaunchedEffect(duration.value) {
            while (true) {
                delay(1000)
                duration.value = duration.value?.plus(1)
            }
        }

        val lifecycleOwner = LocalLifecycleOwner.current

        DisposableEffect(lifecycleOwner) {
            // Keep the elapsed duration on the ride when this view leaves the composition
            onDispose {
                ride?.duration = duration.value
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            Card(
                modifier = Modifier
                    .padding(bottom = 22.dp)
                    .fillMaxWidth()
                    .align(alignment = Alignment.BottomCenter)
                    .padding(horizontal = 22.dp),
                shape = RoundedCornerShape(16.dp),
                backgroundColor = mainBackground,
                elevation = 4.dp
            ) {
                // duration is passed as the state object itself, so the content recomposes on each
                // tick.
                RideDetailContent(ride, this@HomeActivity, onBackPressed, duration)
            }
        }
    }

    /**
     * A null list is shown as an empty list.
     */
    @Composable
    fun GroupRideListView(list: List<Ride>?, onItemClicked: (Int) -> Unit) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = mainBackground,
            elevation = 4.dp
        ) {
            GroupRideListContent(list ?: emptyList(), this@HomeActivity, onItemClicked)
        }
    }


    /**
     * One row per group ride: an end button, the vehicle-type icon, the ride number with its
     * running time, and a button that opens the detail page. While unlockState is INITIATED or
     * STARTED the time is recomputed from the start time each second. Otherwise it shows the
     * stored duration.
     */
    @Composable
    fun GroupRideItemView(ride: Ride, rideIndex: Int, onItemClicked: () -> Unit, isLast: Boolean) {
        val duration = remember {
            mutableStateOf(ride.duration)
        }

        // Keyed on duration.value, so each changed value cancels and relaunches this effect; the loop
        // keeps ticking only while the value stays the same.
        LaunchedEffect(key1 = duration.value, block = {
            while (isActive) {
                delay(1000L)
                if (ride.unlockState == RideUnlockingState.INITIATED || ride.unlockState == RideUnlockingState.STARTED) {
                    duration.value = calculateDuration(
                        ride.getStartTime(),
                        (ride.duration ?: 0L)
                    )
                } else {
                    duration.value = ride.duration
                }
            }
        })
        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(lifecycleOwner) {
            // Recomputes the time on ON_START, so the row is current as soon as the screen returns
            // to the foreground, without waiting for the next tick.
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        duration.value = if (ride.unlockState == RideUnlockingState.INITIATED || ride.unlockState == RideUnlockingState.STARTED) {
                            calculateDuration(
                                ride.getStartTime(),
                                ride.duration ?: 0L
                            )
                        } else {
                            ride.duration
                        }
                    }
                    else -> {}
                }
            }
            // Add the observer to the lifecycle
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        Column {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 20.dp, end = 10.dp, bottom = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Marks this ride for removal, makes it the user manager's ride and opens the lock
                // flow with GROUP_RIDE_END.
                Button(
                    modifier = Modifier.width(100.dp),
                    shape = RoundedCornerShape(8.dp), onClick = {
                        viewModel.rideToRemoveId.value = ride.id
                        getApp().userManager.setRide(ride)
                        onClickEndRide(ride = ride, endType = EndType.GROUP_RIDE_END)
                    },
                    colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
                ) {
                    GroupRideEndText()
                }
                val context = LocalContext.current

                // icon by vehicle type code
                val imageId: Int = when (ride.vehicle?.type) {
                    // Type codes 5, 10, 15 and 25 pick their own icons. Any other type, or a
                    // missing vehicle, uses the bike icon.
                    5 -> R.drawable.icon_bike
                    10 -> R.drawable.icon_electric_bike
                    15 -> R.drawable.icon_electric_scooter
                    25 -> R.drawable.ic_tricycle
                    else -> R.drawable.icon_bike
                }

                // Falls back to the plain bike drawable when no brand-coloured bitmap is produced.
                val bitmap: ImageBitmap = (ImageUtils.getBrandColoredImage(context, imageId)
                    ?: BitmapFactory.decodeResource(context.resources, R.drawable.icon_bike)).asImageBitmap()
                Image(
                    bitmap = bitmap,
                    modifier = Modifier.padding(start = 30.dp),
                    contentDescription = null
                )
                // rideIndex and the formatted time fill the label_ride_with_time format string. A
                // null duration is shown as 0.
                Text(
                    text = stringResource(
                        id = R.string.label_ride_with_time,
                        rideIndex,
                        TimeUtils.longToTimeString(duration.value ?: 0L)),
                    fontSize = 14.sp,
                    color = textColorDark,
                    textAlign = TextAlign.Start,
                    modifier = Modifier
                        .padding(start = 15.dp)
                        .weight(1f)
                )

                IconButton(
                    modifier = Modifier
                        .padding(start = 5.dp)
                        .clip(CircleShape),
                    onClick = { onItemClicked() },
                    content = {
                        Icon(onMapIcon(), "")
                    })
            }

            // The last row has no divider under it.
            if (!isLast) Divider(Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp))
        }
    }

    /**
     * Connects the menu adapter to this activity's onClick and loads the default titles.
     * setDrawerView later adds the fleet entries. updateProfilePicBorderColor needs
     * profileAvatarLayout, so setUserData must run before this.
     */
    private fun setupDrawerView() {
        updateProfilePicBorderColor()

        viewModel.menuAdapter.setListener(this)
        binding.menuItemsRv.adapter = viewModel.menuAdapter
        val linearLayoutManager = LinearLayoutManager(this)
        binding.menuItemsRv.layoutManager = linearLayoutManager
        binding.menuItemsRv.setHasFixedSize(true)

        // This order fixes the menu indices 0 to 5 that onClick compares against.
        list = arrayOf(
            getString(R.string.drawer_menu_wallet),
            getString(R.string.drawer_menu_ride_history),
            getString(R.string.drawer_menu_how_to_ride),
            getString(R.string.drawer_menu_settings),
            getString(R.string.drawer_menu_help_and_support),
            getString(R.string.drawer_menu_report_problem)
        )
        viewModel.setMenuDefaultItems(list)
    }

    /**
     * onCreate also calls this directly with the launching intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNotificationIntent(intent)
    }

    /**
     * Called when we get some extra information in Notification Intent
     *
     * @param intent Intent of Notification received
     */
    private fun handleNotificationIntent(intent: Intent) {
        // if there's extra information in Intent then show it in Dialog Box
        if (intent.extras != null) {
            val title = intent.extras?.getString("notification_title")
            val body = intent.extras?.getString("notification_body")
            // A dialog appears when either the title or the body is present. The other one may be
            // null.
            if (title != null || body != null) showNotificationDialog(title, body)
        }
    }

    /**
     * Shows a Dialog Box with of specified title and body
     *
     * @param title Title of Dialog box
     * @param body Body in Dialog box
     */
    private fun showNotificationDialog(title: String?, body: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title).setMessage(body).setPositiveButton(R.string.ok) { dialog, _ -> // on clicking OK, close the dialog
            dialog.cancel()
        }

        // create Alert Dialog
        val dialog = builder.create()

        // display the Alert Dialogue
        dialog.show()
    }

    private fun setupObservers() {
        // Observe UserViewModel state changes
        viewModel.userViewModel.state.observe(this) { state ->
            when (state) {
                // Zones have loaded, so the refresh spinner stops.
                States.STATE_GOT_ZONES -> {
                    viewModel._isRefreshing.value = false
                }

                States.STATE_USER_UPDATED -> {
                    // Only connect socket on the first load
                    if (!gotUserData) {
                        gotUserData = true
                        viewModel.setupSocket()
                        viewModel._isRefreshing.value = false
                    }

                    // Set primary color
                    primaryColor = Color(Util.getPrimaryColor())

                    // Check user authentication and groups rides
                    app.userManager.profile?.let {
                        val defaultFleet = it.defaultFleet

                        // The introduction and the group-ride flag need a signed-in user with a
                        // default fleet that has a non-empty id.
                        if (app.userManager.isAuthenticated && defaultFleet != null && !defaultFleet.id.isNullOrEmpty()) {
                            // Only switched on here. A fleet with isGroupRideOn false does not set
                            // it back to false.
                            if (defaultFleet.isGroupRideOn) {
                                viewModel.groupRidesEnabled.value = true
                            }

                            // Show introduction screen for the first time
                            val openIntroDialog = app.storage.getBoolean("open_introduction", true)

                            // The flag is cleared before navigating, so the introduction opens
                            // once. finish closes this activity, but the rest of this observer
                            // still runs for the current call.
                            if (openIntroDialog) {
                                app.storage.setBoolean("open_introduction", false)
                                app.logContentView("how_to_ride")

                                val howToRideArgs = Bundle()
                                howToRideArgs.putBoolean("fromRegister", true)
                                navigate(HowToRideActivity::class.java, howToRideArgs)
                                finish()
                            }
                        }


                        // Drawer and header are refreshed before the panel state is chosen. The
                        // returns below skip only the panel checks that follow them.
                        setDrawerView()
                        setUserData()

                        // Handle initial state checks based on user profile
                        val lastGroupRide = it.lastGroupRide
                        // Panel selection runs in order. Profile group rides with status 5 or 20
                        // win and return. Otherwise a reservation returns with the reserved state.
                        // Otherwise a last ride with status 5 and vehicle state 45 returns with
                        // the paused state. The checks that do not return can each replace
                        // viewState, so the last match decides. A last ride with status 5 or 20
                        // ends in SingleRideState even when the user manager's rides set
                        // GroupRideState just before.
                        if (lastGroupRide != null && lastGroupRide.isNotEmpty() && lastGroupRide.any { it.status == 5 || it.status == 20 }) {
                            viewModel.groupRidesList.value = lastGroupRide.filter { it.status == 5 || it.status == 20 }
                            viewModel.viewState.value = HomeActivityViewModel.State.GroupRideState(viewModel.groupRidesList.value!!)
                            return@observe
                        } else if (it.reserved != null) {
                            viewModel.setHasReservedVehicleState()
                            return@observe
                        } else if (it.reserved == null && viewModel.groupRidesList.value?.isEmpty() == true) {
                            viewModel.setInitialState()
                        }

                        val lastRide = it.lastRide

                        if (lastRide != null && lastRide.status == 5 && lastRide.vehicle?.state == 45) {
                            viewModel.setPausedVehicleState()
                            return@observe
                        } else if (it.reserved == null && viewModel.groupRidesList.value?.isEmpty() == true) {
                            viewModel.setInitialState()
                        }

                        // The user manager's rides with status 5 or 20 become the group list and
                        // panel. Without such rides the initial state is set.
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

                        // Side effects on the last ride, applied whatever panel was chosen above.
                        it.lastRide?.let { ride ->
                            if (ride.status == 5 && ride.vehicle!!.status == 30 && ride.vehicle!!.state == 10 && !isCheckedVehicleRedZone) {
                                // The flag keeps this dialog to one showing per activity.
                                // isCancelable false stops a back press or outside touch from
                                // dismissing it.
                                isCheckedVehicleRedZone = true
                                val alert = RedToGreenZoneDialog()
                                alert.isCancelable = false
                                alert.show(supportFragmentManager)
                            }
                            // For status 5 or 20, the stored distance is cleared and the ride's
                            // distance is replaced with the user manager's value before the ride
                            // is stored again. status 1 is left for updateView.
                            if (ride.status == 5 || ride.status == 20) {
                                status = 1
                                app.userManager.setRide(ride)
                                app.userManager.removeDistance()
                                ride.distance = app.userManager.distance
                                app.userManager.setRide(ride)
                            } else if (ride.status == 10 && ride.feedback == null) {
                                // status 2 leads updateView to the review panel. If the stored
                                // last ride id matches this ride and lastRideStatus is 1, the
                                // panel is immediately replaced with the reserved or initial
                                // state.
                                status = 2
                                this.ride = ride
                                app.userManager.setRide(this.ride)
                                updateView()

                                val rideId = app.userManager.lastRideId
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
            // Each user error stops the spinner and closes a loading dialog before the message is
            // shown. A null message shows "Error".
            viewModel._isRefreshing.value = false
            dismissLoadingDialog()
            Util.showError(this, errorMessage ?: "Error")
        }

        // Observe state changes for ReportRideViewModel
        viewModel.reportViewModel.state.observe(this) { state ->
            dismissLoadingDialog()
            // The loading dialog opened by ring or reportMissing is closed whatever state arrives.
            when (state) {
                States.STATE_SUCCESSFULLY_MISSING -> {
                    Util.showSuccessfullyDialog(this)
                }

                States.STATE_SUCCESSFULLY_RING -> {
                    Util.showRingDialog(this)
                }
            }
        }

        viewModel.reportViewModel.errorMessages.observe(this) { errorMessage ->
            // Handle error messages for ReportRideViewModel

            app.hideSoftKeyboard()
            dismissLoadingDialog()
            Util.showError(this, errorMessage ?: "")
            // Rollbar is initialised on each error before the message is logged as an info-level
            // item.
            Rollbar.init(this)
            Rollbar.instance().info(Exception(errorMessage))
        }

        // Observe state changes for RideViewModel
        viewModel.rideViewModel.state.observe(this) { state ->
            when (state) {
                // STATE_ADDED, STATE_FEEDBACK_SEND and STATE_RESERVATION_CANCELED all reload user
                // data, which runs the user-updated observer and picks the panel again.
                States.STATE_ADDED -> {
                    getUserData()
                }

                States.STATE_FEEDBACK_SEND -> {
                    getUserData()
                }

                // The error dialog gets a follow-up action: openPaymentMethods when no card is
                // attached, reloadUserData when payment could not be processed.
                States.STATE_CARD_NOT_ATTACHED -> {
                    Util.showError(this, viewModel.rideViewModel.errorMessage.value ?: "Error", ::openPaymentMethods)
                }

                States.STATE_UNABLE_TO_PROCESS_PAYMENT -> {
                    Util.showError(this, viewModel.rideViewModel.errorMessage.value ?: "Error", ::reloadUserData)
                }

                States.STATE_RESERVATION_CANCELED -> {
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
            // After a ride error, user data is reloaded so the panel matches the server again.
            getUserData()
        }

        viewModel.rideViewModel.currentRide.observe(this) { ride ->
            // Handle current ride updates
            binding.homeContent.rideView.endRideDistance.text = Util.getFormatter().format(Util.getMeasuredDistance(ride.distance!!))
            // Vehicles of type 10 skip the calories update, while the distance is written for
            // every type. ride.distance, and for other types ride.calories, must be non-null or
            // the !! throws.
            if (ride.vehicle?.type == 10){
                sentRequest = false
                return@observe
            }
            binding.homeContent.rideView.points.text = ride.calories!!.roundToInt().toString()
            sentRequest = false
        }

        viewModel.rideViewModel.reserveCount.observe(this) { reserveCount ->
            // Handle reserve count updates
            app.hideSoftKeyboard()
            // Each emission closes the loading dialog that getReserveCount opened.
            dismissLoadingDialog()
            Toast.makeText(this, "ERROR 1", Toast.LENGTH_SHORT).show()
        }

        // The improvement options requested in updateView's status 2 branch are copied into a
        // mutable list.
        viewModel.reportViewModel.feedbackImprovements.observe(this) { improvements ->
            // Handle feedback improvements updates
            viewModel._improvementsList.value = improvements.toMutableList()
        }
    }

    /**
     * Refreshes the drawer footer and menu from the profile. Sponsor logo 0 appears in the map's
     * top-end corner, so the footer uses indices 1 to 3. With three logos, logo1 and logo2 show,
     * logo3 stays hidden and the partner label appears. With one logo every footer image stays
     * hidden. With none, the whole footer is hidden.
     */
    private fun setDrawerView() {

        if (getApp().userManager.profile.getDefaultFleetLogoUrl(this) != null) {
            // The fleet logo's entry is evicted and Fresco's caches are cleared, so the logo is
            // fetched again rather than served from cache.
            Fresco.getImagePipeline()
                .evictFromCache(Uri.parse(getApp().userManager.profile.getDefaultFleetLogoUrl(this)))
            Fresco.getImagePipeline().clearCaches()
        }
        // Everything starts hidden, and the code below switches on only the logos that exist.
        binding.footerLayout.sponsorLogo1.visibility = View.GONE
        binding.footerLayout.sponsorLogo2.visibility = View.GONE
        binding.footerLayout.sponsorLogo3.visibility = View.GONE
        binding.footerLayout.labelPartner.visibility = View.GONE
        binding.footerLayout.sponsorSecondaryLogos.visibility = View.GONE
        if (getApp().userManager.profile.getDefaultSponsorLogos(this) != null && getApp().userManager.profile
                .getDefaultSponsorLogos(
                    this
                ).size > 0
        ) {

            if (getApp().userManager.profile.getDefaultSponsorLogos(this).size > 1) {
                binding.footerLayout.sponsorLogo1.visibility = View.VISIBLE
                binding.footerLayout.sponsorLogo1.setImageURI(
                    Uri.parse(
                        getApp().userManager.profile.getDefaultSponsorLogos(this)[1]
                    ), this
                )
                if (getApp().userManager.profile.getDefaultSponsorLogos(this).size > 2) {
                    binding.footerLayout.sponsorSecondaryLogos.visibility = View.VISIBLE
                    binding.footerLayout.sponsorLogo2.visibility = View.VISIBLE
                    binding.footerLayout.sponsorLogo2.setImageURI(
                        Uri.parse(
                            getApp().userManager.profile.getDefaultSponsorLogos(
                                this
                            )[2]
                        ), this
                    )
                    if (getApp().userManager.profile.getDefaultSponsorLogos(this).size > 3) {
                        binding.footerLayout.sponsorLogo3.visibility = View.VISIBLE
                        binding.footerLayout.sponsorLogo3.setImageURI(
                            Uri.parse(
                                getApp().userManager.profile.getDefaultSponsorLogos(
                                    this
                                )[3]
                            ), this
                        )
                    }
                } else {
                    binding.footerLayout.sponsorSecondaryLogos.visibility = View.GONE
                }
                binding.footerLayout.labelPartner.visibility = View.VISIBLE
            }
        } else {
            binding.footerLayout.root.visibility = View.GONE
        }
        // Fleet entries are added only when the default fleet has a non-empty leftMenuIcons list.
        // The default titles are passed first, and onClick then expects the fleet entries at
        // indices 6 to 8.
        val userHasMenuItems =
            getApp().userManager.profile != null &&
                    getApp().userManager.profile.defaultFleet != null &&
                    getApp().userManager.profile
                        .defaultFleet
                        .leftMenuIcons != null &&
                    getApp().userManager.profile
                        .defaultFleet
                        .leftMenuIcons!!.isNotEmpty()

        if (userHasMenuItems) {
            viewModel.setMenuDefaultItems(list)
            viewModel.setAdditionalMenuItems(
                getApp()
                    .userManager.profile
                    .defaultFleet
                    .leftMenuIcons!!
            )
        }

        updateProfilePicBorderColor()
    }

    /**
     * Runs for a signed-in user whose profile asks for instructions. The first call stores the
     * current time under date_first_intro. Later calls run instructionShow once EXPIRE_FIRST_INTRO
     * has passed: with the time stored at 09:00, a check at 12:59 does nothing and one at 13:00
     * calls it. The instruction link is added on every qualifying call.
     */
    private fun showInstructionIfNeed() {
        if (getApp().userManager.isAuthenticated && getApp().userManager
                .profile != null
        ) {
            if (getApp().userManager.profile.isShowInstruction) {
                var date = getLongData(
                    this,
                    "date_first_intro", 0
                )
                if (date.toInt() == 0) {
                    val currentDate = Date()
                    date = currentDate.time
                    saveData(
                        this,
                        "date_first_intro", date
                    )
                } else {
                    if (Date().time >= date + EXPIRE_FIRST_INTRO) {
                        viewModel.userViewModel.instructionShow()
                    }
                }
                // The instruction text gets a clickable span that opens instructionUrl with
                // ACTION_VIEW.
                binding.homeContent.loadingViewMessage.addLink(
                    getApp().userManager.profile.instructionText,
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val link =
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        getApp().userManager.profile.instructionUrl
                                    )
                                )
                            startActivity(link)
                        }
                    })
            }
        }
    }

    /**
     * Gives both data-binding layouts the view model, so it must run after the view model is
     * created in onCreate.
     */
    private fun initView() {
        binding.viewModel = viewModel
        binding.homeContent.viewModel = viewModel
        binding.headerLayout.distanceUomTv.text = getString(R.string.distance_nav)
    }

    /**
     * Starts a ride scan. Signed-out users go to phone registration. Otherwise camera permission
     * is requested, and on grant the ride type and group id are stored in the view model, where
     * onActivityResult reads them after the scanner returns with CUSTOMIZED_REQUEST_CODE.
     */
    fun onRideBtnClick(rideType: RideType?, groupId: String = "") {
        if (!getApp().userManager.isAuthenticated) {
            navigate(PhoneRegistrationFragment::class.java)
            return
        }
        // The permission prompt runs on the app's current activity. When that reference is null,
        // nothing happens.
        getApp().activity?.promptCameraPermissions { granted: Boolean, canAskAgain: Boolean ->
                if (granted) {
                    // rideType must be non-null here, since casting null to RideType throws.
                    viewModel.rideType = rideType as RideType
                    viewModel.groupId = groupId
                    navigateForResult(
                        BarCodeScannerFragment::class.java,
                        BundleBuilder()
                            .putString("OPEN_FROM", "HOME_SCREEN")
                            .toBundle(), null, CUSTOMIZED_REQUEST_CODE
                    )
                } else {
                    val snackbar = Snackbar
                        .make(
                            binding.drawerLayout, R.string.camera_permission_rationale,
                            Snackbar.LENGTH_LONG
                        )
                    // The snackbar starts with the rationale text. Unless canAskAgain is set, it
                    // is replaced by the denied message with the app name and gets a button to the
                    // system settings.
                    if (!canAskAgain) {
                        snackbar.setText(
                            resources.getString(
                                R.string.camera_permission_denied, resources.getString(
                                    R.string.application_name
                                )
                            )
                        )
                        snackbar.setAction(R.string.permission_open_settings) {
                            val intent = Intent()
                            intent.action =
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // Opens this app's details page in system settings, where the camera
                            // permission can be granted by hand.
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }
                    }
                    snackbar.show()
                }
            }
    }

    /**
     * A back press first closes an open drawer. Only a press with the drawer closed reaches the
     * default handling.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    private fun onNavigationSelected() {
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun showBusinessInvestmentDialog() {
        // Stores the time the partnership popup was seen before showing it. The dialog cannot be
        // cancelled.
        LocaleHelper.setPartnershipPopupLastSeenTimestamp(this)
        val dialog = BusinessInvestmentDialog(this)
        dialog.setCancelable(false)
        dialog.show(supportFragmentManager)
    }

    private fun showSingleVehicleDetails(vehicle: Vehicle, status: Int) {
        dialogFragment =
            SingleVehicleDialog(this, vehicle, status, this, this)
        dialogFragment!!.show(supportFragmentManager)
    }

    fun showRedZoneDialog() {
        RedZoneDialog(this).show(supportFragmentManager)
    }

    fun showParkingDetails(
        station: Station,
        status: Int
    ) {
        parkingDialog = ParkingDialog(this, station, status, this)
        parkingDialog!!.show(supportFragmentManager)
    }

    /**
     * Called by UserManager on each state change. Only STATE_NONE and STATE_ADDED close the
     * loading dialog and redraw the header.
     */
    override fun onStateChanged(user: UserManager, state: Int) {
        when (state) {
            States.STATE_NONE, States.STATE_ADDED -> {
                dismissLoadingDialog()
                setUserData()
            }
        }
    }

    /**
     * Dispatches on the request code. 986 only hides the keyboard. The scanner codes forward a
     * code to LoadingCameraFragment. 1000 is the location-settings resolution. LOADING_DIALOG
     * carries the unlock result and LOCK_VIEW the lock screen result. Branches that return skip
     * super, while 1000 and LOADING_DIALOG fall through to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            986 -> {
                app.hideSoftKeyboard()
                return
            }

            // QR scanner results
            CUSTOMIZED_REQUEST_CODE, IntentIntegrator.REQUEST_CODE -> {
                // 10258 forwards the scanner's code with extra_qr_by_code true, and 10260 with
                // false. The ride type and group id come from the earlier onRideBtnClick.
                if (resultCode == 10258 && data != null) {
                    val extras = data.extras
                    val code = extras!!.getString("code")
                    val type = viewModel.rideType?.type ?: ""
                    val groupId = viewModel.groupId ?: ""
                    navigateForResult(
                        LoadingCameraFragment::class.java,
                        createArgs(code, true, type, groupId),
                        null,
                        LOADING_DIALOG
                    )
                    justScanned = true
                } else if (resultCode == 10260 && data != null) {
                    val extras = data.extras
                    val code = extras!!.getString("code")
                    val type = viewModel.rideType?.type ?: ""
                    val groupId = viewModel.groupId ?: ""
                    navigateForResult(
                        LoadingCameraFragment::class.java,
                        createArgs(code, false, type, groupId),
                        null,
                        LOADING_DIALOG
                    )
                    justScanned = true
                } else {
                    // Any other result is parsed as a ZXing result. Null contents, as on a
                    // cancelled scan, do nothing.
                    val result = IntentIntegrator.parseActivityResult(resultCode, data)
                    if (result.contents != null) {
                        try {
                            var code: String
                            // Text containing "?no=" yields everything after it, so "x?no=AB12"
                            // gives "AB12".
                            if (result.contents.contains("?no=")) {
                                code = result.contents.substring(
                                    result.contents.indexOf(
                                        "?no="
                                    ) + 4
                                )
                                navigateForResult(
                                    LoadingCameraFragment::class.java,
                                    createArgs(code, false, viewModel.rideType?.type ?: "", viewModel.groupId ?: ""),
                                    null,
                                    LOADING_DIALOG
                                )
                            } else {
                                try {
                                    // Otherwise the text is tried as a URL and the last path
                                    // segment is the code, so a path of /v/AB12 gives AB12.
                                    val url = URL(result.contents)
                                    val uParts = url.path.split("/").toTypedArray()
                                    code = if (uParts.size > 0) uParts[uParts.size - 1] else "-1"
                                    val type = viewModel.rideType?.type ?: ""
                                    val groupId = viewModel.groupId ?: ""
                                    navigateForResult(
                                        LoadingCameraFragment::class.java,
                                        createArgs(code, false, type, groupId),
                                        null,
                                        LOADING_DIALOG
                                    )
                                    justScanned = true
                                } catch (e: MalformedURLException) {
                                    // Text that is not a URL is read as JSON, and its "code" field
                                    // is used, or "-1" when absent. Text that is neither a URL nor
                                    // JSON throws JSONException, which the outer catch turns into
                                    // code "-1".
                                    val uObj = JSONObject(result.contents.toString())
                                    code = if (uObj.has("code")) uObj.getString("code") else "-1"
                                    val type = viewModel.rideType?.type ?: ""
                                    val groupId = viewModel.groupId ?: ""
                                    navigateForResult(
                                        LoadingCameraFragment::class.java,
                                        createArgs(code, false, type, groupId),
                                        null,
                                        LOADING_DIALOG
                                    )
                                    justScanned = true
                                }
                            }
                        } catch (e: JSONException) {
                            val type = viewModel.rideType?.type ?: ""
                            val groupId = viewModel.groupId ?: ""
                            navigateForResult(
                                LoadingCameraFragment::class.java,
                                createArgs("-1", false, type, groupId),
                                null,
                                LOADING_DIALOG
                            )
                        }
                    }
                }
                return
            }

            // Result of the location-settings dialog started in enableGPSAutomatically. On
            // RESULT_OK, data must be non-null or the !! throws, and user data is loaded again.
            1000 -> if (resultCode == RESULT_OK) {
                data!!.getStringExtra("result")
                getUserData()
            }

            // Result codes from LoadingCameraFragment. The balance, payment and card states show
            // the returned message with a callback to navigateHomeReturn(0), 10259 shows it
            // without one, and an empty message shows nothing. Any other code sets status 1 and
            // redraws the ride view from the user manager's ride. data and its extras must be
            // non-null for the message branches.
            LOADING_DIALOG -> when (resultCode) {
                States.STATE_BALANCE_NOT_ENOUGH, States.STATE_UNABLE_TO_PROCESS_PAYMENT -> {
                    var message: String? = ""
                    message = data!!.extras!!.getString("message")
                    if (!message!!.isEmpty()) {
                        val finalMessage = message
                        // The message is shown after a 500 ms delay in viewModelScope, which is
                        // cancelled only when the view model is cleared.
                        viewModel.viewModelScope.launch {
                            delay(500)
                            Util.showError(
                                this@HomeActivity,
                                finalMessage,
                                { navigateHomeReturn(0) })
                        }
                    }
                }

                States.STATE_CARD_NOT_ATTACHED -> {
                    var message: String? = ""
                    message = data!!.extras!!.getString("message")
                    if (!message!!.isEmpty()) {
                        val finalMessage = message
                        viewModel.viewModelScope.launch {
                            delay(500)
                            Util.showError(
                                this@HomeActivity,
                                finalMessage,
                                { navigateHomeReturn(0) })
                        }
                    }
                }

                10259 -> {
                    var message: String? = ""
                    message = data!!.extras!!.getString("message")
                    if (!message!!.isEmpty()) {
                        val finalMessage = message
                        viewModel.viewModelScope.launch {
                            delay(500)
                            Util.showError(this@HomeActivity, finalMessage)
                        }
                    }
                }

                else -> {
                    status = 1
                    if (app.userManager.ride != null) {
                        ride = app.userManager.ride
                        updateView()
                    }
                }
            }

            // The lock screen returned. Data present sets status 2, and the timer flag is cleared
            // either way.
            LOCK_VIEW -> {
                if (data != null) {
                    status = 2
                }
                resetTimer = false
                return
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Needs setUserData to have assigned profileAvatarLayout and profileAvatar, and the layout's
     * background must be a GradientDrawable or the cast throws. The stroke is 5 px wide in the
     * primary colour.
     */
    private fun updateProfilePicBorderColor() { // update profile pic border color
        val drawable = profileAvatarLayout.background
        var bgShape: GradientDrawable? = null
        bgShape = drawable as GradientDrawable

        bgShape.setStroke(5, Util.getPrimaryColor())
        profileAvatar.user = app.userManager.profile
    }

    /**
     * Sets the user data to be displayed on the screen
     */
    private fun setUserData() {
        // Header views are looked up on every call. The two avatar views are also kept in fields
        // for updateProfilePicBorderColor.
        val userNameView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.user_name
        )
        val distanceCountView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.distance_count
        )
        val ridesCountView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.rides_count
        )
        val pointsView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.points
        )
        profileAvatar = binding.headerLayout.root.findViewById(
            R.id.profile_avatar
        )
        profileAvatarLayout = binding.headerLayout.root.findViewById(
            R.id.profile_avatar_layout
        )
        val noAvatarView: ImageView = binding.headerLayout.root.findViewById(
            R.id.profile_no_avatar
        )
        // The placeholder, the avatar and the name all open the profile for a signed-in user and
        // phone registration otherwise.
        noAvatarView.setOnClickListener {
            if (app.userManager.isAuthenticated) {
                navigate(
                    ProfileLauncher.create().forUser(
                        app.userManager.profile, this
                    ).fromView(profileAvatar)
                )
            } else {
                navigate(PhoneRegistrationFragment::class.java)
            }
        }
        profileAvatar.setOnClickListener {
            if (app.userManager.isAuthenticated) {
                navigate(
                    ProfileLauncher.create().forUser(
                        app.userManager.profile, this
                    ).fromView(profileAvatar)
                )
            } else {
                navigate(PhoneRegistrationFragment::class.java)
            }
        }
        userNameView.setOnClickListener {
            if (app.userManager.isAuthenticated) {
                navigate(
                    ProfileLauncher.create().forUser(
                        app.userManager.profile,
                        this
                    ).fromView(profileAvatar)
                )
            } else {
                navigate(PhoneRegistrationFragment::class.java)
            }
        }
        if (app.userManager.isAuthenticated) {
            // Greets with the greeting, a comma and the first name only when firstName is
            // non-empty. Otherwise the bare greeting is shown.
            if (app.userManager.profile == null || app.userManager.profile.firstName == null) {
                userNameView.text = getString(R.string.hi)
            } else {
                if (app.userManager.profile.firstName.isNotEmpty()) {
                    userNameView.text = (
                        getString(R.string.hi) + ", " +
                            app.userManager.profile.firstName
                        )
                } else {
                    userNameView.text = getString(R.string.hi)
                }
            }
            if (app.userManager.profile != null) {
                // totalDistance is divided by 1000 before the km-to-mile helper, so 12500 gives
                // 12.5 before conversion, and the unit from settings is then appended in
                // parentheses.
                if (app.userManager.profile.totalDistance != null) {
                    distanceCountView.text =
                        Util.getFormatter().format(Util.getMeasuredDistanceKMToMile(app.userManager.profile.totalDistance.toFloat() / 1000)) + "(" + App.instance.settings.uom + ")"
                }
                if (app.userManager.profile.totalRides != null) {
                    ridesCountView
                        .text = app.userManager.profile.totalRides.toString()
                }
                if (app.userManager.profile.totalCalories != null) {
                    pointsView
                        .text = app.userManager.profile.totalCalories.toString()
                }

                // Avatar image
                if (app.userManager.profile.isHasAvatar) {
                    profileAvatar.setImageURI(app.userManager.profile.getAvatarUrl(this))
                    profileAvatarLayout.visibility = View.VISIBLE
                    noAvatarView.visibility = View.GONE
                }
                // A user with no first name, no last name and no avatar gets the placeholder.
                // Anyone else gets the avatar layout, which overrides the visibility set by the
                // avatar check above.
                if (app.userManager.profile.firstName.isNullOrEmpty() &&
                    app.userManager.profile.lastName.isNullOrEmpty() &&
                    !app.userManager.profile.isHasAvatar
                ) {
                    profileAvatarLayout.visibility = View.GONE
                    noAvatarView.visibility = View.VISIBLE
                } else {
                    profileAvatarLayout.visibility = View.VISIBLE
                    noAvatarView.visibility = View.GONE
                }
                profileAvatar.setUser(app.userManager.profile)
                userNameView.visibility = View.VISIBLE
            }
            if (app.userManager.profile != null &&
                app.userManager.profile.lastRide != null
            ) {
                // A last ride with status 5 or 20 becomes the user manager's ride with its
                // distance taken again from the user manager, and status is set to 1 for
                // updateView.
                if (app.userManager.profile.lastRide.status != null && app.userManager.profile.lastRide.status == 5 || app.userManager.profile.lastRide.status != null &&
                    app.userManager.profile.lastRide.status == 20
                ) {
                    val ride = app.userManager.profile.lastRide
                    app.userManager.removeDistance()
                    ride.distance = app.userManager.distance
                    app.userManager.ride = ride
                    status = 1
                }
            }
        } else {
            userNameView.text = getString(R.string.hi)
            profileAvatarLayout.visibility = View.GONE
            noAvatarView.visibility = View.VISIBLE
        }

        // Analytics
        app.analyticsService.setUserId(app.userManager.profile?.id ?: UUID.randomUUID().toString())
        // Missing fields get a fresh random UUID on every call, so a signed-out user's analytics
        // id and fields change each time setUserData runs.
        app.analyticsService.setUserData(
            mapOf(
                "id" to (app.userManager.profile?.id ?: UUID.randomUUID().toString()),
                "phoneNumber" to (
                    app.userManager.profile?.phoneNumber
                        ?: UUID
                            .randomUUID()
                            .toString()
                    ),
                "email" to (app.userManager.profile?.email ?: UUID.randomUUID().toString())
            )
        )
    }

    /**
     * Updates the view state
     */
    private fun updateView() {
        when (status) {
            0 -> viewModel.setInitialState()
            // Status 1 warns when location services are off, then switches to GroupRideState when
            // any last group ride has status 5 or 20, and to SingleRideState when the last ride
            // has one of those statuses. When both hold, the single ride state is set last and
            // stays.
            1 -> {
                ride = app.userManager.ride
                if (!Util.isLocationServicesAvailable(this)) {
                    Util.showError(
                        this,
                        resources.getString(R.string.your_location_is_disabled)
                    )
                }
                if (app.userManager.profile.lastGroupRide != null) {
                    val lastGroupRide = app.userManager.profile.lastGroupRide
                    var hasActiveGroupRide = false
                    for (ride: Ride in lastGroupRide) {
                        if (ride.status != null && ride.status == 5 || ride.status != null && ride.status == 20) {
                            hasActiveGroupRide = true
                            break
                        }
                    }
                    if (hasActiveGroupRide) {
                        viewModel.setRideItems(app.userManager.profile.lastGroupRide.asList())

                        // Reads back the list that setRideItems just set and casts it. It must be
                        // non-null here, or the cast throws.
                        viewModel.viewState.value = HomeActivityViewModel.State.GroupRideState(viewModel.groupRidesList.value as List<Ride>)
                    }
                }
                if (app.userManager.profile.lastRide != null && (
                        app.userManager.profile.lastRide.status != null && app.userManager.profile.lastRide.status == 5 || app.userManager.profile.lastRide.status != null &&
                            app.userManager.profile.lastRide.status == 20
                        )
                ) {
                    viewModel.singleRide.value = app.userManager.ride
                    viewModel.viewState.value = HomeActivityViewModel.State.SingleRideState(viewModel.singleRide.value as Ride)
                }
                removeRoute()
            }
            // Status 2 clears the stored distance, requests the improvement options that
            // setupObservers copies into _improvementsList, and shows the review panel. Without a
            // last ride only an error is shown.
            2 -> {
                if (app.userManager.profile.lastRide != null) {
                    app.userManager.removeDistance()
                    viewModel.reportViewModel.feedbackImprovements()
                    viewModel.showLeaveAReviewView()
                    binding.headerLayout.distanceUomTv.text = getString(R.string.distance_nav)
                } else {
                    Util.showError(this, "last ride error")
                }
            }

            4 -> {
                // Refreshes the reserved vehicle from the profile, only when a reserved vehicle is
                // already held.
                if (viewModel.reservedVehicle.value != null) {
                    viewModel.reservedVehicle.value = app.userManager.profile.reserved
                }
            }
        }
    }

    /**
     * click to end ride
     */
    fun onClickEndRide(ride: Ride, groupId: String = "", endType: EndType) {
        // Without group rides, a last ride must exist before the lock screen opens. With group
        // rides it opens regardless. LockBikeFragment returns through LOCK_VIEW either way.
        if (app.userManager.profile.lastGroupRide == null || app.userManager.profile.lastGroupRide.size == 0) {
            if (app.userManager.profile.lastRide != null) {
                navigateForResult(
                    LockBikeFragment::class.java,
                    createBikeArgs(ride, groupId, endType),
                    null,
                    LOCK_VIEW
                )
            } else {
                Toast.makeText(this, "Ride not found", Toast.LENGTH_SHORT).show()
            }
        } else {
            navigateForResult(
                LockBikeFragment::class.java,
                createBikeArgs(ride, groupId, endType),
                null,
                LOCK_VIEW
            )
        }
    }

    private fun onClickRingFromRide(ride: Ride) {
        // Rings only when the ride has a vehicle.
        if (ride.vehicle != null) {
            ring(ride.vehicle)
        }
    }

    fun unlock(ride: Ride?) {
        // Calls the ride view model's unlock with the ride id. The group panel's unlock-all button
        // calls this once per ride.
        if (ride != null) {
            viewModel.rideViewModel.unlock(ride.id)
        } else {
            Toast.makeText(this, "Ride not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Navigates to report problem screen
     */
    private fun onClickReportProblem() {
        // Signed-out users go to phone registration instead of the report screen.
        if (!app.userManager.isAuthenticated) {
            navigate(PhoneRegistrationFragment::class.java)
        } else {
            navigate(ReportProblemFragment::class.java)
        }
    }

    /**
     * Builds the filter choices from the fleet's vehicle types. "all" always comes first, then
     * electric when type 15 is present, bikes when 5, 10 or 20 is, and tricycles when 25 is. The
     * dialog preselects the entry matching applyFilter and maps the tapped index back to a Filter,
     * so both tables below must follow the order of items.
     */
    private fun onFilterSettingsClicked() {

        val items: ArrayList<String> =
            arrayListOf(resources.getString(R.string.all))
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

        // The same index-to-filter table is written out for each combination of entries. For
        // example, types 5 and 25 give [all, bikes, tricycles], a size-3 list without electric,
        // where ONLY_TRICYCLES is entry 2.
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
                    when (viewModel.applyFilter) {
                        Filter.NON -> 0
                        Filter.ONLY_BIKES -> 1
                        Filter.ONLY_TRICYCLES -> 2
                        else -> 0
                    }
                }
        } else {
            // A two-entry list holds "all" plus exactly one type, found here by its label.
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

        // which is the tapped position in items. With a single entry no branch matches, and
        // applyFilter keeps its value.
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
            // The dialog closes on the first tap, and setupSocket runs with the new filter already
            // stored.
            dialog.dismiss()
            viewModel.setupSocket()
        }

        val alertDialog = bulkFilterDialog.create()
        alertDialog.show()
    }

    private fun onClickRefresh() {
        // The filter is reset and the spinner started before the zones are cleared and requested
        // again. STATE_GOT_ZONES or an error stops the spinner.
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

        // setupSocket runs once for each granted ACCESS_FINE_LOCATION entry in the result. Other
        // permissions and denials are ignored.
        if (permissions.isNotEmpty()) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    viewModel.setupSocket()
                }
            }
        }
    }

    /**
     * Packs the ride for LockBikeFragment: the whole ride as JSON from the app's Gson, plus its
     * id, duration, distance truncated to Int, calories and second-locker flag. A missing vehicle
     * or type falls back to 5, so a ride without a vehicle sends extra_vehicle_type 5. A distance
     * of 1234.9 is sent as 1234.
     */
    private fun createBikeArgs(ride: Ride, groupId: String, endType: EndType): Bundle {
        val args = Bundle()
        args.putString("extra_group_ride", getApp().defaultGson.toJson(ride))
        args.putString("extra_group_ride_id", groupId)
        args.putString("extra_end_ride_type", endType.type)
        args.putString("extra_ride_id", ride.id)
        args.putLong("extra_duration", ride.duration ?: 0)
        args.putInt("extra_distance", ride.distance?.toInt() ?: 0)
        args.putInt(
            "extra_vehicle_type",
            if (ride.vehicle == null) 5 else ride.vehicle!!.type ?: 5
        )
        args.putFloat("extra_calories", ride.calories ?: 0f)
        args.putBoolean("extra_second", ride.vehicle?.secondLocker ?: false)
        return args
    }


    /**
     * Each resume rebuilds the Compose screen, hides the keyboard, checks a pending report result,
     * refreshes remote config and uploads a pending photo. User data is reloaded only when the
     * user manager's shouldCallMe is set.
     */
    override fun onResume() {
        super.onResume()
        setupHomeScreen()
        getApp().hideSoftKeyboard()
        checkFragmentResult()
        getRemoteConfigs()
        viewModel.uploadPhotoIfExists()
        if (getApp().userManager.shouldCallMe) {
            getUserData()
        }

    }

    /**
     * Runs when the report screen set reportFragmentResult to 1. For a last ride with status 10
     * and no feedback, it saves feedback 1, returns to the initial panel and clears the flag.
     * Otherwise the flag stays 1 and is checked again on the next resume. It reads
     * profile.lastRide directly, so both must be present.
     */
    private fun checkFragmentResult() {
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

    /**
     * Rings the vehicle held for the reservation panel. ring ignores a null vehicle.
     */
    private fun ringFromReserve() {
        ring(viewModel.reservedVehicle.value)
    }

    private fun cancelReservation() {
        // Cancels the profile's reservation by its id. STATE_RESERVATION_CANCELED then reloads
        // user data.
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
     * Needs a signed-in user, a vehicle and a current location. With all three, a loading dialog
     * opens and the report view model's ring is called, and the report observers close the dialog.
     * Without a location an error is shown. A null vehicle does nothing.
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
     * Shows a custom confirmation dialog on a transparent window background. Confirming closes it
     * and, when there is a vehicle and a location, sends the missing report behind a loading
     * dialog. Cancel only closes it, and back presses and outside touches do not dismiss it.
     */
    internal fun reportMissing(vehicle: Vehicle?) {
        if (getApp().userManager.isAuthenticated) {
            val reportDialog = android.app.Dialog(this@HomeActivity)

            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            reportDialog.setCancelable(false)
            reportDialog.setContentView(R.layout.report_dialog)

            val window: Window? = reportDialog.window
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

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


    override fun onReserve(vehicle: Vehicle?) {
        if (getApp().userManager.isAuthenticated) {
            // Reserves the vehicle through the ride view model for a signed-in user. A null
            // vehicle does nothing.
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
                // Keeps the vehicle in the field that onCreate reads and opens a loading dialog,
                // which the reserveCount observer closes.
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
        // Both scan callbacks go through onRideBtnClick, so the same sign-in and camera checks
        // apply as for the home buttons.
        onRideBtnClick(RideType.SINGLE_RIDE)
    }

    override fun onGroupRideClicked() {
        onRideBtnClick(RideType.GROUP_RIDE)
    }

    override fun onVehicleReserve(vehicle: Vehicle) {
        // Signed-in users get the reserve dialog for this vehicle, and others go to phone
        // registration.
        if (getApp().userManager.isAuthenticated) {
            Util.showReserveDialog(this, this,vehicle)
        } else {
            navigate(PhoneRegistrationFragment::class.java)
        }
    }

    // GoogleApiClient.ConnectionCallbacks methods
    override fun onConnected(bundle: Bundle?) {
        // Connection events are only logged.
        Timber.i("Connected")
    }

    override fun onConnectionSuspended(cause: Int) {
        Timber.i("Suspended")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Timber.e("Failed")
    }

    /**
     * Asks for a fresh location. If currentLocation already holds a value, it requests a route
     * from a "lat,lng" string to the vehicle and starts observing it, so 52.1 and 4.3 give
     * "52.1,4.3".
     */
    override fun showRoute(vehicle: Vehicle) {
        showLoadingDialog()
        viewModel.getCurrentLocation()
        if (viewModel.currentLocation.value != null) {
            val currentLocation =
                viewModel.currentLocation.value?.latitude.toString() + "," + viewModel.currentLocation.value?.longitude

            viewModel.userViewModel.getRoute(currentLocation, vehicle.id)
            viewModel.observeRoute()

        }
    }

    override fun removeRoute() {
        // The polyline is removed only while the view model still holds a route. routePolyline
        // may be null, hence the safe call.
        if (viewModel.route != null) {
            routePolyline?.remove()
        }
    }

    /**
     * Drawer rows are identified by comparing their title text with menuItems in order: 0 wallet,
     * 1 ride history, 2 how to ride, 3 settings, 4 help, 5 report problem, and 6 to 8 the fleet
     * links at leftMenuIcons 0 to 2. A title that matches none of the earlier entries makes the
     * chain read later indices, which the list must contain. Clicks are ignored while the drawer
     * is closed.
     */
    override fun onClick(view: View) {
        val title = view.findViewById<TextView>(R.id.menu_item_title)
        val intent = Intent(Intent.ACTION_VIEW)

        if (binding.drawerLayout.isOpen) {
            if (viewModel.menuItems[0].title == title.text.toString()) {
                if (app.userManager.isAuthenticated) {
                    navigate(WalletFragment::class.java)
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[1].title == title.text.toString()) {
                if (app.userManager.isAuthenticated) {
                    navigate(RideHistoryFragment::class.java)
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[2].title == title.text.toString()) {
                if (app.userManager.isAuthenticated) {
                    app.logContentView("how_to_ride")
                    // HowToRideActivity replaces this screen, and finish closes this activity
                    // after navigating.
                    navigate(HowToRideActivity::class.java)
                    finish()
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[3].title == title.text.toString()) {
                navigate(SettingsFragment::class.java)
            } else if (viewModel.menuItems[4].title == title.text.toString()) {
                navigate(HelpAndSupportFragment::class.java)
            } else if (viewModel.menuItems[5].title == title.text.toString()) {
                if (app.userManager.isAuthenticated) {
                    navigate(ReportProblemFragment::class.java)
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[6].title == title.text.toString()) {
                // Extra fleet menu entries open their configured links externally
                intent.data =
                    Uri.parse(app.userManager.profile.defaultFleet.leftMenuIcons?.get(0)?.url)
                startActivity(intent)
            } else if (viewModel.menuItems[7].title == title.text.toString()) {
                intent.data =
                    Uri.parse(app.userManager.profile.defaultFleet.leftMenuIcons?.get(1)?.url)
                startActivity(intent)
            } else if (viewModel.menuItems[8].title == title.text.toString()) {
                intent.data =
                    Uri.parse(app.userManager.profile.defaultFleet.leftMenuIcons?.get(2)?.url)
                startActivity(intent)
            }
        }
    }



    override fun removeService() {}

    /**
     * Removes the listener added in onCreate, so UserManager stops calling back into this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        getApp().userManager.removeListener(this)
    }

    /** A card is needed (ride state 35): the payment methods. */
    private fun openPaymentMethods() = OpenPaymentMethodsAction(this)()

    /** The vehicle was taken (ride state 38): the map and panel are loaded again. */
    private fun reloadUserData() = getUserData()


    /**
     * Request codes used with navigateForResult. Each must differ from the others and from 986,
     * 1000 and IntentIntegrator.REQUEST_CODE, since onActivityResult takes the first branch that
     * matches.
     */
    companion object {
        const val CUSTOMIZED_REQUEST_CODE = 65535


        // Builds the LoadingCameraFragment arguments: the scanned code, whether the unlock came by
        // code, the ride type and the group id. The keys match the EXTRA_ constants below.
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

        const val RIDE_TYPE = "RIDE_TYPE"
        const val GROUP_ID = "GROUP_ID"

        // 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours, which fits in Int. showInstructionIfNeed
        // adds it to the stored first-intro time.
        private const val EXPIRE_FIRST_INTRO = 4 * 60 * 60 * 1000

        // EXTRA_RIDE_TYPE and EXTRA_GROUP_ID hold the same values as RIDE_TYPE and GROUP_ID.
        const val EXTRA_QR_CODE = "extra_qr_code"
        const val EXTRA_QR_BY_CODE = "extra_qr_by_code"
        const val EXTRA_RIDE_TYPE = "RIDE_TYPE"
        const val EXTRA_GROUP_ID = "GROUP_ID"
    }

}
