/*
 * Keeps the home map screen's state: the drawer menu, live vehicles and stations, zones, the
 * route, ride and reservation view states, the reservation countdown text and the user's location.
 * setupSocket opens a socket.io connection whose "vehicle" and "station" events feed the Compose
 * state maps; vehicle messages are parsed on Dispatchers.IO and then onVehicleMain runs on the
 * main thread. Station messages go to onStationIo and onStationMain in the same two-step way. A
 * vehicle can arrive before any station is known, so it is parked in vehicleMap with its station
 * id and is not attached to a station. Location comes from the fused client, from LocationManager
 * GPS updates or from showPlace, and each one writes currentLocation.
 */
package com.beldevia.whitelabel.viewModels

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.adapters.DrawerMenuAdapter
import com.beldevia.whitelabel.core.SettingsManager
import com.beldevia.whitelabel.data.DrawerMenuItem
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.models.ExtraMenuItemData
import com.beldevia.whitelabel.models.FeedbackImprovement
import com.beldevia.whitelabel.models.MapZoneModel
import com.beldevia.whitelabel.models.ReservedVehicle
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.Station
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.network.BeldeviaClient
import com.beldevia.whitelabel.util.TimeUtils
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.util.isEmoji
import dagger.hilt.android.lifecycle.HiltViewModel
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.transports.Polling
import io.socket.engineio.client.transports.WebSocket
import java.net.URISyntaxException
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException

/**
 * Hilt-injected view model that delegates user, ride and report work to the injected view models
 * and drives the drawer through menuAdapter; context is used for permission checks, system
 * services and location lookups.
 */
@HiltViewModel
class HomeActivityViewModel @Inject constructor(
    val menuAdapter: DrawerMenuAdapter,
    val context: Context,
    val userViewModel: UserViewModel,
    val rideViewModel: RideViewModel,
    val reportViewModel: ReportViewModel
) : GeneralViewModel() {
    /**
     * Used only by getCurrentLocation for a one-shot last-known location.
     */
    private var fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    //Drawer Menu Items: Start
    val menuItems = ObservableArrayList<DrawerMenuItem>()
    /**
     * The drawer list is rebuilt from these two lists, default items first and then the extra
     * items, so either one can be replaced without losing the other.
     */
    private val menuDefaultItems = ObservableArrayList<DrawerMenuItem>()
    private val menuAdditionalItems = ObservableArrayList<DrawerMenuItem>()
    //Drawer Menu Items: End

    //Map Vehicles, Stations Items: Start
    var allVehiclesMap = mutableStateMapOf<String, Vehicle>()
    /**
     * allVehiclesMap and allStationsMap are keyed by id; the UPDATE path moves vehicles between
     * stations in allStationsMap, while ADD attaches them through stationsMap.
     */
    var allStationsMap = mutableStateMapOf<String, Station>()
    var stationsMap = mutableStateMapOf<String, Station>()
    /**
     * Keyed by the vehicle itself, with its station id as the value; filled only when a vehicle
     * with a station arrives while stationsMap is still empty.
     */
    internal val vehicleMap = mutableStateMapOf<Vehicle, String>()
    var reservedVehicle = mutableStateOf<ReservedVehicle?>(null)
    /**
     * Read on the IO dispatcher for each incoming vehicle; vehicles whose type does not match are
     * skipped, so later updates for them are ignored too.
     */
    var applyFilter: Filter = Filter.NON
    var groupRidesEnabled = MutableLiveData(false)
    val groupRidesList: MutableLiveData<List<Ride>> = MutableLiveData()

    val singleRide: MutableState<Ride?> = mutableStateOf(null)
    var selectedRideListIndex = mutableStateOf(0)
    var clickedVehicle: MutableState<Vehicle?> = mutableStateOf(null)

    val rideViewVisibility = ObservableInt(View.GONE)
    /**
     * Possible values of viewState; this class sets InitialState, ReservedState, PausedRideState
     * and LeaveAReviewState, and the ride-carrying variants hold the ride shown.
     */
    sealed class State {
        object None: State()
        object InitialState : State()
        data class SingleRideState(val singleRide: Ride): State()
        data class PausedRideState(val singleRide: Ride): State()
        data class GroupRideState(val groupRideList: List<Ride>) : State()
        object ReservedState: State()
        object LeaveAReviewState: State()
    }

    /**
     * Countdown text for a reservation; pauseTimer resets it to the full 15 minutes.
     */
    private val _time = MutableLiveData(TimeUtils.formatTime(900000)) // 15 minutes
    val time: LiveData<String> = _time

    private var _reserveTimer = MutableLiveData("")
    var reserveTimer: LiveData<String> = _reserveTimer
    private var countDownTimer: CountDownTimer? = null

    var _isRefreshing = MutableLiveData(false)
    val isRefreshing: LiveData<Boolean> = _isRefreshing
    val rideToRemoveId: MutableState<String> = mutableStateOf("")

    var groupId: String? = null
    /**
     * Starts from the stored location in Util, falling back to 0.0 for each coordinate when none
     * is stored, and is overwritten by every location source below.
     */
    var currentLocation = MutableLiveData(LatLng(Util.getCurrentLocation(context)?.get(0) ?: 0.0, Util.getCurrentLocation(context)?.get(1) ?: 0.0))
    val shouldShowPauseDialog: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Replaced on each setupSocket call; onDestroy and setupSocket detach the two data listeners
     * before dropping it.
     */
    var mSocket: Socket? = null

    /**
     * clearItems empties vehicleList and stationList; clearMap leaves them alone.
     */
    internal val vehicleList: MutableMap<String, Vehicle> = LinkedHashMap()

    internal val stationList: MutableMap<String, Station> = LinkedHashMap()
    private var _zoneList = MutableLiveData<List<MapZoneModel>>(emptyList())
    val zoneList: LiveData<List<MapZoneModel>> = _zoneList

    private var _route = MutableLiveData("")
    val route: LiveData<String> = _route

    val _improvementsList = MutableLiveData<List<FeedbackImprovement>>()
    val improvementsList: LiveData<List<FeedbackImprovement>> = _improvementsList

    val viewState = MutableLiveData<State>()
    var rideType: RideType? = null

    /**
     * The property currentLocation already produces a JVM getter named getCurrentLocation, so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("refreshCurrentLocation")
    fun getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Without either location permission it returns before this point; a null last location
        // becomes (0.0, 0.0).
        val locationResult: Task<Location> = fusedLocationClient.lastLocation
        locationResult.addOnSuccessListener { location ->
            currentLocation.value = LatLng(location?.latitude ?: 0.0, location?.longitude ?: 0.0)
        }
    }

    /**
     * Uploads on the IO dispatcher only when the profile has a last ride id and rideViewModel
     * returns an image file for it.
     */
    fun uploadPhotoIfExists() {
        App.instance.userManager.profile?.lastRide?.id?.let { rideId ->
            rideViewModel.getImageFile(rideId = rideId, context = context)?.let {
                viewModelScope.launch(Dispatchers.IO) {
                    rideViewModel.uploadPicture(rideId = rideId, file = it, context = context)
                }
            }
        }
    }

    /**
     * Asks for zones, then copies every emission of the zones list into _zoneList; observeForever
     * keeps listening without a lifecycle owner.
     */
    fun observeZoneList(settingsManager: SettingsManager) {
        userViewModel.getZones(settingsManager = settingsManager)
        userViewModel.getZonesList().observeForever {
            _zoneList.value = it
        }
    }
    /**
     * Mirrors every route emitted by userViewModel into _route for the screen.
     */
    fun observeRoute() {
        userViewModel.routeObserver.observeForever { route ->
            _route.value = route
        }
    }

    fun endReserve() {
        setInitialState()
    }

    /**
     * Can be called again to reconnect: the old socket is disconnected, its listeners are detached
     * and the maps are cleared, so data from two connections never mixes.
     */
    fun setupSocket() {
        //Cleanup
        if (mSocket != null) {
            mSocket?.disconnect()
            mSocket?.off("station", onStation)
            mSocket?.off("vehicle", onVehicle)
            clearMap()
        }

        try {
            val options = IO.Options()
            options.forceNew = true
            options.reconnection = true
            options.transports = arrayOf(WebSocket.NAME, Polling.NAME)
            // Signed-in users send their token and, if known, their location; guests send only the
            // location, or an empty query.
            options.query = if (userManager.isAuthenticated()) {
                val token = userManager.token
                // Takes the text between the first "<" and the first ">" of the stored token; for
                // "x<abc>" and location [41.0, 2.0] the query becomes "token=abc&location=41.0
                // 2.0".
                val substring = token.substring(
                    token.indexOf("<") + 1,
                    token.indexOf(">")
                )
                val query = "token=$substring"
                // The location is sent only when the list has at least two values, as latitude and
                // longitude separated by a space.
                Util.getCurrentLocation(context)?.let { locList ->
                    if(locList.size >= 2) {
                        query + "&location=${locList[0]} ${locList[1]}"
                    } else {
                        query
                    }
                } ?: query
            } else {
                Util.getCurrentLocation(context)?.let { locList ->
                    if(locList.size >= 2) {
                        "location=${locList[0]} ${locList[1]}"
                    } else{
                        ""
                    }

                } ?: ""
            }

            // The server URL comes from the stored KEY_BASE_URL value, with 4 as the default.
            mSocket = IO.socket(Util.getSocketUrl(storage.getInt("KEY_BASE_URL", 4)), options)
            // Reuses the manager of the first socket to open a socket on the "/LNDRides"
            // namespace, and this namespaced socket replaces the first one.
            mSocket = Socket(mSocket?.io(), "/LNDRides", options)
            mSocket
                ?.on(Socket.EVENT_CONNECT) {
                    Log.v("SOCKET", "connect")
                    // Socket callbacks run off the main thread, so the connect handler is moved to
                    // Dispatchers.Main.
                    viewModelScope.launch(Dispatchers.Main) {
                        onSocketConnect(this@HomeActivityViewModel)
                    }
                }
                ?.on(Socket.EVENT_DISCONNECT) { Log.v("SOCKET", "EVENT_DISCONNECT") }
                ?.on(Socket.EVENT_CONNECT_ERROR) { Log.v("SOCKET", "EVENT_CONNECT_ERROR") }
                ?.on("station", onStation)
                ?.on("vehicle", onVehicle)
            mSocket?.connect()
        } catch (e: URISyntaxException) {
        }
    }

    /**
     * Each event carries a JSON array of {action, data} objects, where data is a Vehicle in JSON;
     * the Compose maps are updated on the IO dispatcher, then onVehicleMain is launched on the
     * main thread.
     */
    private val onVehicle = Emitter.Listener { args ->
        viewModelScope.launch(Dispatchers.IO) {
            if (args.isNotEmpty()) {
                try {
                    val vehiclesArray = JSONArray(args[0].toString())
                    for (i in 0 until vehiclesArray.length()) {
                        val obj = vehiclesArray.getJSONObject(i)
                        val action = obj.getString("action")
                        val vehicle = BeldeviaClient.baseGson.fromJson(obj.getString("data"), Vehicle::class.java)

                        // Electric keeps type 15, bikes keep types 10, 5 and 20, tricycles keep
                        // type 25, and a null type is dropped under any filter except NON.
                        if (applyFilter == Filter.ONLY_ELECTRIC && (vehicle.type == null || vehicle.type != 15)) continue
                        if (applyFilter == Filter.ONLY_BIKES && (vehicle.type == null || (vehicle.type != 10 && vehicle.type != 5 && vehicle.type != 20))) continue
                        if (applyFilter == Filter.ONLY_TRICYCLES && (vehicle.type == null || vehicle.type != 25)) continue

                        if (action.equals("ADD", ignoreCase = true)) {
                            // A vehicle enters the maps only with status 5 and state 5 or 35; the
                            // UPDATE branch uses the same test to keep or remove it.
                            if (vehicle.status == 5 && (vehicle.state == 5 || vehicle.state == 35)) {

                                // A repeated ADD replaces the stored vehicle but does not attach
                                // it to a station again.
                                val contains = allVehiclesMap[vehicle.id] != null
                                allVehiclesMap[vehicle.id] = vehicle
                                if (!contains) {
                                    Log.i(
                                        "WS_LOG",
                                        "action: ADD, location: ${vehicle.location.coordinates[0]} ${vehicle.location.coordinates[1]}"
                                    )
                                    if (!vehicle.station.isNullOrBlank()) {
                                        // Attaches the vehicle to its station as an e-bike or a
                                        // bike, based on isHaveCharger; before any station is
                                        // known, it is parked in vehicleMap.
                                        if (stationsMap.isNotEmpty()) {
                                            stationsMap[vehicle.station]?.apply {
                                                if (vehicle.isHaveCharger) setEbike(vehicle)
                                                else setBike(vehicle)
                                            }
                                        } else {
                                                vehicleMap[vehicle] = vehicle.station!!
                                        }
                                    }
                                }
                            }
                        } else if (action.equals("UPDATE", ignoreCase = true)) {
                            // UPDATE has three cases: a known vehicle that is still available, a
                            // known vehicle that is no longer available, and an unknown vehicle
                            // that has become available.
                            val knownVehicle = allVehiclesMap[vehicle.id]
                            Log.i(
                                "WS_LOG",
                                "action: UPDATE, location: ${vehicle.location.coordinates[0]} ${vehicle.location.coordinates[1]}"
                            )
                            if (knownVehicle != null) {
                                if (vehicle.status == 5 && (vehicle.state == 5 || vehicle.state == 35)) {
                                    // If the vehicle had no station before, it is replaced and
                                    // attached to its new station through stationsMap, so it has
                                    // no old station to remove it from.
                                    if (knownVehicle.station.isNullOrEmpty()) {
                                        allVehiclesMap.remove(knownVehicle.id)
                                        allVehiclesMap[vehicle.id] = vehicle
                                        if (!vehicle.station.isNullOrEmpty() && stationsMap.isNotEmpty()) {
                                            stationsMap[vehicle.station]?.apply {
                                                if (vehicle.isHaveCharger) setEbike(vehicle)
                                                else setBike(vehicle)
                                            }
                                        }
                                    } else {
                                        // If it had a station, it is first removed from the old
                                        // station and then added to the new station in
                                        // allStationsMap, so a move is never counted twice.
                                        allVehiclesMap[vehicle.id] = vehicle
                                        allStationsMap[knownVehicle.station]?.let { station ->
                                            if (knownVehicle.isHaveCharger) station.removeEbike(knownVehicle) else station.removeBike(knownVehicle)
                                        }
                                        if (!vehicle.station.isNullOrEmpty()) {
                                            allStationsMap[vehicle.station]?.apply {
                                                if (vehicle.isHaveCharger) setEbike(vehicle) else setBike(vehicle)
                                            }
                                        }
                                    }
                                } else {
                                    // A vehicle that is no longer available leaves allVehiclesMap
                                    // and its old station.
                                    allVehiclesMap.remove(knownVehicle.id)
                                    allStationsMap[knownVehicle.station]?.let { station ->
                                        if (knownVehicle.isHaveCharger) station.removeEbike(knownVehicle) else station.removeBike(knownVehicle)
                                    }
                                }
                            } else if (vehicle.status == 5 && (vehicle.state == 5 || vehicle.state == 35)) {
                                // An unknown vehicle becoming available is handled like a first
                                // ADD.
                                allVehiclesMap[vehicle.id] = vehicle
                                if (!vehicle.station.isNullOrEmpty()) {
                                    if (stationsMap.isNotEmpty()) {
                                        stationsMap[vehicle.station]?.apply {
                                            if (vehicle.isHaveCharger) setEbike(vehicle) else setBike(vehicle)
                                        }
                                    } else {
                                            vehicleMap[vehicle] = vehicle.station!!
                                    }
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // Launched at the same time as the IO job above, not after it finishes.
        viewModelScope.launch(Dispatchers.Main) {
            onVehicleMain(this@HomeActivityViewModel)
        }
    }

    /**
     * Parsing is passed to onStationIo on IO, and onStationMain is launched on the main thread.
     */
    private val onStation = Emitter.Listener {
        viewModelScope.launch(Dispatchers.IO) {
            onStationIo(it, this@HomeActivityViewModel)
        }
        viewModelScope.launch(Dispatchers.Main) {
            onStationMain(this@HomeActivityViewModel)
        }
    }

    internal fun clearMap() {
        allVehiclesMap.clear()
        allStationsMap.clear()
        vehicleMap.clear()
        stationsMap.clear()
    }

    /**
     * Does the same as clearMap and also empties the insertion-ordered vehicleList and
     * stationList.
     */
    internal fun clearItems() {
        allVehiclesMap.clear()
        allStationsMap.clear()
        vehicleMap.clear()
        stationsMap.clear()
        vehicleList.clear()
        stationList.clear()
    }

    /**
     * Uses the same socket teardown as setupSocket but does not reconnect.
     */
    fun onDestroy() {
        if (mSocket != null) {
            mSocket?.disconnect()
            mSocket?.off("station", onStation)
            mSocket?.off("vehicle", onVehicle)
        }
        clearMap()
    }

    fun setRideItems(ridesList: List<Ride>) {
        groupRidesList.value = ridesList
    }

    /**
     * titlesList needs at least six entries, matched by position to the wallet, ride history,
     * how-to-ride, settings, help and report icons.
     */
    fun setMenuDefaultItems(titlesList: Array<String>) {
        menuDefaultItems.clear()
        menuDefaultItems.addAll(
            listOf(
                DrawerMenuItem(R.drawable.ic_wallet, titlesList[0]),
                DrawerMenuItem(R.drawable.ic_ride_history, titlesList[1]),
                DrawerMenuItem(R.drawable.ic_how_to_ride__1_, titlesList[2]),
                DrawerMenuItem(R.drawable.ic_settings, titlesList[3]),
                DrawerMenuItem(R.drawable.ic_help_and_support, titlesList[4]),
                DrawerMenuItem(R.drawable.ic_report_problem__1_, titlesList[5]),
            )
        )
        setMenuItems()
    }

    /**
     * Splits off a leading emoji, for example "🚲 Rent" gives emoji "🚲" and name "Rent"; a name
     * without one keeps its full trimmed text and an empty emoji.
     */
    fun setAdditionalMenuItems(menuItems: Array<ExtraMenuItemData>) {
        menuAdditionalItems.clear()
        menuAdditionalItems.addAll(menuItems.map {
            val emojiExist = isEmoji(it.name.split(" ").first().trim())
            var emoji = if (emojiExist == true) it.name.split(" ").first().trim() else ""
            // Only the emoji's length is cut from the untrimmed name, and the leftover space is
            // trimmed when the item is built.
            val name = if (emoji.isNullOrEmpty()) it.name.trim() else it.name.substring(emoji.length, it.name.length)
            DrawerMenuItem(null, name.trim(), emoji)
        })
        setMenuItems()
    }

    /**
     * The combined list is passed to menuAdapter each time either part changes.
     */
    private fun setMenuItems() {
        menuItems.clear()
        menuItems.addAll(menuDefaultItems)
        menuItems.addAll(menuAdditionalItems)
        menuAdapter.setMenuItems(menuItems)
    }

    fun removeRoute() {
        // Writes only when a route is set, so observers get no extra empty emission.
        if (!_route.value.isNullOrBlank()) {
            _route.value = ""
        }
    }
    fun clearZones() {
        _zoneList.value = emptyList()
    }

    /**
     * Clears ride data, shows the initial state and stops the countdown, resetting its text to 15
     * minutes.
     */
    fun setInitialState() {
        groupRidesList.value = null
        singleRide.value = null
        viewState.value = State.InitialState
        pauseTimer()
    }

    private fun startTimer(remainsTime: Long) {
        countDownTimer = ReserveCountDownTimer(remainsTime, this).start()
    }

    /**
     * Sets the text that the time LiveData shows.
     */
    internal fun handleTimerValues(value: String) {
        _time.value = value
    }

    internal fun pauseTimer() {
        countDownTimer?.cancel()
        handleTimerValues(TimeUtils.formatTime(900000))
    }

    /**
     * Cancels any running countdown before starting a new one, so only one timer writes the time
     * text.
     */
    private fun handleCountDownTimer(remainsTime: Long) {
        countDownTimer?.cancel()
        startTimer(remainsTime)
    }
    /**
     * Needs profile.reserved and its reservationDate to be set; a reservation made 5 minutes ago
     * gives diff 300000 and 600000 ms left.
     */
    fun setHasReservedVehicleState() {
        reservedVehicle.value = userManager.profile.reserved

        val reservedMilliseconds = reservedVehicle.value!!.reservationDate!!.time
        val diff = Date().time - reservedMilliseconds
        val remainsTime = 900000 - diff

        handleCountDownTimer(remainsTime)
        viewState.value = State.ReservedState
    }

    /**
     * Shows the profile's last ride as paused.
     */
    fun setPausedVehicleState() {
        viewState.value = State.PausedRideState(userManager.profile.lastRide)
    }

    fun showLeaveAReviewView() {
        viewState.value = State.LeaveAReviewState
    }

    /**
     * Moves currentLocation to the given point only when it has at least two values and a location
     * permission is granted.
     */
    fun showPlace(location: List<Double>?) {
        location ?.let {loc ->
            if(loc.size >= 2) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                currentLocation.value = LatLng(loc.get(0), loc.get(1))
            }
        }

    }

    /**
     * Needs a location permission and the location service; on success it sets the last GPS fix
     * right away and then sends live GPS updates into currentLocation.
     */
    fun startTrackLocation() {
        val criteria = Criteria()
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val locManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locManager == null) {
            Toast.makeText(context, "get location error", Toast.LENGTH_SHORT).show()
            return
        }
        // Default Criteria with enabledOnly false; the result is only checked for null, and the
        // updates themselves always come from GPS_PROVIDER.
        val bestProvider = locManager.getBestProvider(criteria, false)
        if (bestProvider != null) {
            val lastLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            currentLocation.value = LatLng(
                (lastLocation?.latitude ?: 0.0), (lastLocation?.longitude ?: 0.0)
            )
            // Updates come at most every 5000 ms and after at least 50 m of movement. A listener
            // from an earlier call is removed first, and the last one when the view model is cleared.
            locationListener?.let { locManager.removeUpdates(it) }
            locationListener = LocationListener {
                currentLocation.value = LatLng(it.latitude, it.longitude)
            }
            locManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                5000,
                50f,
                locationListener!!
            )
        }
    }

    private var locationListener: LocationListener? = null

    /**
     * Stops the GPS updates registered by startTrackLocation.
     */
    override fun onCleared() {
        super.onCleared()
        locationListener?.let { (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.removeUpdates(it) }
    }
    /**
     * True while the zoom is below 15, false at 15 and above.
     */
    val shouldShowDiscountLabel: MutableState<Boolean> = mutableStateOf(false)
    fun updateMarkers(zoom: Float) {

        // Flips only when the zoom crosses 15: at zoom 14 with false it becomes true, and at 16
        // with true it becomes false; other calls change nothing.
        if (zoom >= 15.0f && shouldShowDiscountLabel.value == true || zoom < 15.0f && shouldShowDiscountLabel.value == false) {
            shouldShowDiscountLabel.value = !shouldShowDiscountLabel.value

            // Collect gift vehicles
            val giftVehicles = mutableMapOf<String, Vehicle>()
            // Gift vehicles are removed from the map and put back with the same ids after 600 ms,
            // so observers of allVehiclesMap see them drawn again.
            allVehiclesMap.forEach { (id, vehicle) ->
                if (vehicle.gift == true) {
                    giftVehicles[id] = vehicle
                }
            }

            // Remove gift vehicles
            giftVehicles.forEach { (id, _) -> allVehiclesMap.remove(id) }

            // Re-add gift vehicles after a delay using a coroutine
            viewModelScope.launch {
                delay(600)
                giftVehicles.forEach { (id, vehicle) -> allVehiclesMap[id] = vehicle }
            }
        }

    }
    /**
     * Selects which vehicle types onVehicle keeps; NON keeps all of them.
     */
    public enum class Filter {
        NON,
        ONLY_ELECTRIC,
        ONLY_BIKES,
        ONLY_TRICYCLES
    }
}
