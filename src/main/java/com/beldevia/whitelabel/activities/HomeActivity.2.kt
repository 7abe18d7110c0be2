package com.beldevia.whitelabel.activities

import android.os.Bundle
import android.view.View
import androidx.compose.animation.core.Animatable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.PolyUtil
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberCameraPositionState
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.PauseDialog
import com.beldevia.whitelabel.compose.PauseView
import com.beldevia.whitelabel.compose.ReserveView
import com.beldevia.whitelabel.compose.SingleRideView
import com.beldevia.whitelabel.compose.clickWithRipple
import com.beldevia.whitelabel.compose.mainBackground
import com.beldevia.whitelabel.compose.textColorDark
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.data.ClusteringItem
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.fragments.ReportProblemFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.TimeUtils
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(), UserManager.Listener, ReserveListener,
    IVehicleDialogActionsListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, RouteListener, View.OnClickListener {
    companion object {

        /**
         * Builds the launch arguments. groupId defaults to "", so GROUP_ID is always present;
         * number may be null.
         */
        fun createArgs(
            number: String?,
            unlockByCode: Boolean,
            rideType: String,
            groupId: String = ""
        ): Bundle {
            val bundle = Bundle()
            bundle.putString("extra_qr_code", number)
            bundle.putBoolean("extra_qr_by_code", unlockByCode)
            bundle.putString("RIDE_TYPE", rideType)
            bundle.putString("GROUP_ID", groupId)
            return bundle
        }

    }

    var list: Array<String>? = null

    private var ride: Ride? = null

    private var vehicle: Vehicle? = null
    /**
     * Read once, when the activity is created.
     */
    private var primaryColor = com.beldevia.whitelabel.compose.primaryColor

    @OptIn(ExperimentalMaterialApi::class, ExperimentalPagerApi::class)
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
            // The screen width in pixels is used as the pager scroll distance, so one scroll moves
            // exactly one full-width page. For example, 360dp at density 3.0 gives 1080px.
            val screenWidth = with(LocalDensity.current) { configuration.screenWidthDp.dp.toPx() }
            val currentLocation by getViewModel().currentLocation.observeAsState()
            // The initial camera uses the location already known at creation and keeps the default
            // zoom. When the location is still null, the camera stays at its default position.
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
            // Remembered with no key, so isMyLocationEnabled is read only on the first
            // composition. A location permission granted later is not reflected until this
            // composable leaves and re-enters composition.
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

            // On every resume, a fresh location is requested. The observer is removed on dispose
            // and registered again if the lifecycle owner changes, so resumes are never counted
            // twice.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        getViewModel().getCurrentLocation()
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            // The view model's map object is remembered, but filtering runs again on every
            // recomposition.
            val allVehiclesMap = remember { getViewModel().allVehiclesMap }
            val zoneList = getViewModel().zoneList.observeAsState()
            val route by getViewModel().rout.observeAsState()
            val allStationsMap = remember { getViewModel().allStationsMap }
            var isMapLoaded by remember { mutableStateOf(false) }
            val reservedVehicle by remember { getViewModel().reservedVehicle }
            val groupRidesList by getViewModel().groupRidesList.observeAsState()

            // Only vehicles without a station and stations inside the visible region are shown
            val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
            // Until the map has a projection, bounds is null and the `== true` check fails for
            // every item, so no vehicle or station markers exist yet. Vehicles tied to a station
            // are always left out; only the station itself gets a marker.
            val filterVehicles = allVehiclesMap.values.filter {
                val inBounds = bounds?.contains(it.position) == true
                inBounds && it.station == null
            }
            val filterStations = allStationsMap.values.filter {
                bounds?.contains(it.position) == true
            }
            val mapFilterVehicles = filterVehicles.map {
                // Exactly one of the first two arguments is set: vehicle items pass the vehicle
                // and null, and station items pass null and the station.
                ClusteringItem(it, null, it.position, it.name, it.snippet)
            }
            val mapFilterStations = filterStations.map {
                ClusteringItem(null, it, it.position, it.name, it.snippet)
            }

            // Vehicles are added before stations, so the marker list keeps that order.
            val clusterItemList = ArrayList<ClusteringItem>().also { array ->
                array.addAll(mapFilterVehicles)
                array.addAll(mapFilterStations)
            }

            // Animates to each new location value. A null value leaves the camera where it is.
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


            // Runs once per composition and jumps without animation to whatever location is
            // already cached.
            LaunchedEffect(key1 = Unit) {
                getViewModel().currentLocation.value?.let {
                    cameraPositionState.move(CameraUpdateFactory.newLatLng(it))
                }
            }

            // Zones and the socket are requested only from onMapLoaded. The camera is animated
            // again here because the map may not have been ready when the earlier location effects
            // ran.
            GoogleMap(
                modifier = Modifier.fillMaxSize(),
                cameraPositionState = cameraPositionState,
                properties = mapProperties,
                uiSettings = mapUiSettings,
                onMapLoaded = {
                    isMapLoaded = true
                    getViewModel().userViewModel.getZones(getApp().settings)
                    getViewModel().setupSocket()
                    coroutineScope.launch {
                        currentLocation?.let { cameraPositionState.animate(CameraUpdateFactory.newLatLng(it)) }
                    }
                }) {
                // Markers are drawn only after onMapLoaded has fired, even if items are already in
                // the visible region.
                if (isMapLoaded) {
                    clusterItems.forEach { item ->
                        Marker(
                            state = MarkerState(position = item.position),
                            onClick = {
                                coroutineScope.launch { sheetState.show() }
                                false
                            }
                        )
                    }
                }
                // Copied into a local val because a delegated `by` property cannot be smart-cast.
                // The local lets the null/blank check apply to the decode call.
                val routeText = route
                if (!routeText.isNullOrBlank()) {
                    // The route is an encoded polyline string, and PolyUtil.decode turns it into
                    // the list of points to draw.
                    Polyline(points = PolyUtil.decode(routeText), color = primaryColor)
                }
            }

            //  The navigation button in the top start corner
            IconButton(
                onClick = { context.onNavigationSelected() },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .clip(CircleShape),
            ) {
                Icon(imageVector = Icons.Filled.Menu, contentDescription = null)
            }

            //  The logo of the fleet
            val logoPadding = 10.dp
            // Falls back to "" when there is no profile or logo URL.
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
            val viewState = getViewModel().viewState.observeAsState()
            // Delegating to the view model's state lets any writer of shouldShowPauseDialog
            // recompose this screen.
            val shouldShowPauseDialog by remember { getViewModel().shouldShowPauseDialog }

            // A null view state, or one not listed here, draws no bottom panel. The map, header
            // and pause dialog are still shown.
            when(val state = viewState.value) {
                is HomeActivityViewModel.State.InitialState -> {
                    Box(
                        Modifier
                            .padding(start = 22.dp, end = 22.dp, bottom = 108.dp)
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth(),
                    ) {
                        Column(
                            Modifier
                                .align(Alignment.CenterStart)) {
                            Button(onClick = { context.onFilterSettingsClicked() }, modifier = Modifier.size(35.dp), shape = RoundedCornerShape(9.dp), contentPadding = PaddingValues(7.dp), colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.filter),
                                    contentDescription = null,
                                    modifier = Modifier.size(21.dp),
                                    tint = primaryColor
                                )
                            }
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
                            Button(onClick = { getViewModel().getCurrentLocation() }, modifier = Modifier.size(35.dp), shape = RoundedCornerShape(9.dp), contentPadding = PaddingValues(7.dp), colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.location),
                                    contentDescription = null,
                                    modifier = Modifier.size(21.dp),
                                    tint = primaryColor
                                )
                            }


                            val isRefreshing by getViewModel().isRefreshing.observeAsState()
                            var rotation by remember {
                                mutableStateOf(0f)
                            }
                            // Created once with the starting angle; later targets come from
                            // rotation.
                            val rotateAnim = remember { Animatable(rotation) }

                            // The target angle only ever grows by a full turn each time
                            // isRefreshing becomes true (360, then 720, and so on). The icon
                            // therefore always spins forward one revolution and ends upright,
                            // without snapping back to 0.
                            LaunchedEffect(key1 = isRefreshing) {
                                if (isRefreshing == true) {
                                    rotation += 360f
                                    rotateAnim.animateTo(rotation)
                                }
                            }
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

                    // The close control appears only while a non-blank route is drawn, and it
                    // clears that route.
                    if (!route.isNullOrBlank()) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_close_white),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 10.dp))
                                .background(primaryColor)
                                .clickWithRipple { getViewModel().removeRoute() }
                                .padding(5.dp),
                            tint = mainBackground
                        )
                    }

                    val isEnabled by getViewModel().groupRidesEnabled.observeAsState()
                    // One font size is shared by both ride buttons. Each layout that overflows its
                    // width shrinks it by 10% (20sp, then 18sp, then 16.2sp) until the label fits
                    // on one line. Both labels shrink together so they stay the same size, and the
                    // size never grows back while this screen stays composed.
                    var fontSize by remember { mutableStateOf(20.sp) }
                    Row(
                        Modifier
                            .padding(22.dp)
                            .align(Alignment.BottomCenter),
                        horizontalArrangement = Arrangement.spacedBy(9.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The group ride button is drawn only when the flag is exactly true; null
                        // counts as disabled.
                        if (isEnabled == true) {
                            Button(modifier = Modifier
                                .height(56.dp)
                                .weight(0.6f),
                                onClick = {
                                    val groupId = if (!groupRidesList.isNullOrEmpty()) groupRidesList?.get(0)?.groupId else ""
                                    context.onRideBtnClick(RideType.GROUP_RIDE, groupId)
                                },
                                shape = RoundedCornerShape(12.dp),
                                contentPadding = PaddingValues(horizontal = 22.dp),
                                colors = ButtonDefaults.buttonColors(backgroundColor = mainBackground, contentColor = primaryColor)) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_group_ride),
                                    contentDescription = null,
                                    tint = primaryColor
                                )
                                // The label becomes "add ride" once at least one group ride
                                // exists.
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
                    // Shows 900000 ms (15 minutes) until the view model emits its first time
                    // value.
                    val time by getViewModel().time.observeAsState(TimeUtils.formatTime(900000L))
                    // Unlike the other branches, a missing profile falls back to an empty rate
                    // list here.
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
                    SingleRideView(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        ride = ride,
                        primaryColor = primaryColor,
                        rates = rates,
                        pauseEnabled = isPauseEnabled ?: false,
                        onCopy = context::copyTextToClipboard,
                        onUnlock = context::unlock,
                        onPause = { getViewModel().shouldShowPauseDialog.value = true },
                        onRing = context::onClickRingFromRide,
                        onEnd = { ride, endType ->
                            getApp().userManager.ride = ride
                            context.onClickEndRide(
                                ride,
                                endType = endType
                            )}
                    )
                }
                is HomeActivityViewModel.State.GroupRideState -> {
                    // Page 0 holds the group ride list and actions; page 1 holds the detail of the
                    // selected ride. Moving between them scrolls by one screen width.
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
                                            context.ride = selectedRide
                                            coroutineScope.launch { pagerState.animateScrollBy(screenWidth) }
                                        }
                                    }
                                    Row(
                                        Modifier.padding(22.dp),
                                        horizontalArrangement = Arrangement.spacedBy(9.dp)
                                    ) {
                                        // Unlock-all is offered only for two or more group rides,
                                        // and it calls unlock once for each ride.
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
                                        }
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
                                        // Offered only when the group list is known and empty and
                                        // no single ride is active. A null list hides this button.
                                        if (groupRidesList?.isEmpty() == true && context.getViewModel().singleRide.value == null) {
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
                                context.RideDetailView {
                                    // A negative distance scrolls back one page to the list.
                                    coroutineScope.launch { pagerState.animateScrollBy(-screenWidth) }
                                }
                            }
                            else -> {}
                        }
                    }
                }
                is HomeActivityViewModel.State.LeaveAReviewState -> {
                    // Report type, vehicle type and code from the review view are passed on to the
                    // problem report screen.
                    context.LeaveAReviewView(Modifier.align(Alignment.BottomCenter)) {
                        reportType: Int,
                        vehicleType: Int,
                        code: String ->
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
                    // Pause length comes from the last pause of the profile's last ride. It falls
                    // back to 15 when there is no last ride, no pauses, or no maxMinute.
                    val pauseMinutes = lastRide?.pauses?.lastOrNull()?.maxMinute ?: 15
                    val rates = getApp().userManager.profile.rates
                    PauseView(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        ride = ride,
                        maxMinute = pauseMinutes,
                        rates = rates,
                        onCopy = context::copyTextToClipboard,
                        onRing = context::ring,
                        onRestart = { pausedRide ->
                            Util.getCurrentLocation(context).also {
                                getViewModel().rideViewModel.restartRide(pausedRide, it)
                            }
                        },
                        onBack = context::getUserData,
                        primaryColor = primaryColor,
                    )
                }
                else -> {}
            }

            // The pause dialog is driven by its own flag, not by viewState, so it overlays
            // whichever panel is showing. Every exit path sets the flag back to false.
            if(shouldShowPauseDialog) {
                Dialog(
                    onDismissRequest = {
                        getViewModel().shouldShowPauseDialog.value = false
                    }
                ) {
                    // The dialog pauses userManager.ride, not the ride held by the current view
                    // state. onEnd below writes that field.
                    val ride = getApp().userManager.ride
                    val rates = getApp().userManager.profile.rates
                    PauseDialog(
                        ride = ride,
                        rates = rates,
                        primaryColor = primaryColor,
                        onConfirm = { pause ->
                            getViewModel().shouldShowPauseDialog.value = false
                            getViewModel().rideViewModel.pauseRide(getApp().userManager.ride, pause)
                        },
                        onDismiss = {
                            getViewModel().shouldShowPauseDialog.value = false
                        },
                    )
                }
            }
        }
    }
}
