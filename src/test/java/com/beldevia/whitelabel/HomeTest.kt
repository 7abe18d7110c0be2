/*
 * Drives HomeActivity in Robolectric on a tall phone screen against the server held by StandIn,
 * mostly through its view model and the semantics nodes of the Compose home screen. Tests change
 * the server's JSON state, push vehicle updates or call Home's methods. They then wait with
 * awaitMain or settle for the panel state, map data, dialogs or the next started screen. The
 * helpers here find clickable nodes in drawing order and read the latest AlertDialog.
 */
package com.beldevia.whitelabel

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.unit.Density
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.beldevia.whitelabel.activities.ClusterItemClickListener
import com.beldevia.whitelabel.activities.HomeActivity
import com.beldevia.whitelabel.data.ClusteringItem
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.dialogs.ParkingDialog
import com.beldevia.whitelabel.dialogs.RedToGreenZoneDialog
import com.beldevia.whitelabel.dialogs.RedZoneDialog
import com.beldevia.whitelabel.fragments.HelpAndSupportFragment
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.fragments.SettingsFragment
import com.beldevia.whitelabel.fragments.WalletFragment
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel.Filter
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel.State
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class HomeTest {
    @get:Rule val standIn = StandIn()
    private val app get() = App.instance
    /**
     * Read afresh on each use, and changes made to it are changes to the server's first user.
     */
    private val anna get() = standIn.server.state().getAsJsonArray("users")[0].asJsonObject

    private fun home(intent: Intent? = null) = openHome(intent).get()

    /**
     * Semantics nodes of the Compose home screen inside Home's layout.
     */
    private fun HomeActivity.nodes() = binding.homeContent.homeScreen.nodes()

    private fun HomeActivity.texts() = binding.homeContent.homeScreen.texts()

    /** The panel's buttons in drawing order: menu, filter, report, my location, refresh, (group ride), scan. */
    private fun HomeActivity.tap(index: Int) {
        // Waits until the panel has drawn enough clickable nodes for the index to exist.
        settle { nodes().count { SemanticsActions.OnClick in it.config } > index }
        nodes().filter { SemanticsActions.OnClick in it.config }[index].config[SemanticsActions.OnClick].action!!()
        // Runs what the click posted before the test looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    // J9
    @Test fun userDataFillsTheDrawerHeader() {
        // Stats are seeded on the server before sign-in, so that Home's first user fetch brings
        // them.
        anna.addProperty("totalDistance", 12500)
        anna.addProperty("totalRides", 3)
        anna.addProperty("totalCalories", 420)
        signIn()
        app.settings.setUOM("MILE")
        val home = openHome()
        val header = home.get().binding.headerLayout.root
        assertEquals("Hi, Anna", header.findViewById<TextView>(R.id.user_name).text)
        // 12,500 m is 12.5 km, and 12.5 / 1.609344 is about 7.767, shown to two places as 7.77.
        assertEquals("7.77(MI)", header.findViewById<TextView>(R.id.distance_count).text)
        assertEquals("3", header.findViewById<TextView>(R.id.rides_count).text)
        // Calories are shown as a decimal number.
        assertEquals("420.0", header.findViewById<TextView>(R.id.points).text)
        // The user fetch carries the current location as lat and lng.
        assertTrue(standIn.server.requests().any { it.startsWith("GET /users/me?lat=40.1776&lng=44.5126") })
        // a Home that is gone no longer hears the user's changes
        home.pause().stop().destroy()
        app.userManager.profile.firstName = "Ann"
        app.userManager.notifyStateChanged(1)
        // Still the old name after notifyStateChanged.
        assertEquals("Hi, Anna", header.findViewById<TextView>(R.id.user_name).text)
    }

    // J9: the bottom panel follows the user's state
    @Test fun thePanelFollowsTheRides() {
        signIn()
        val home = home()
        val rides = home.viewModel.rideViewModel
        // Waits until the view model's panel state is an instance of the given class.
        fun panel(expected: Class<*>) = awaitMain { expected.isInstance(home.viewModel.viewState.value) }
        panel(State.InitialState::class.java)
        rides.reserveBike(home, "v3")
        panel(State.ReservedState::class.java)
        // The reserved vehicle v3 is shown by name.
        settle { "Bike 1003" in home.texts() }
        rides.cancelReservation(home, "v3")
        panel(State.InitialState::class.java)
        rides.startRide(home, "1001", Util.getCurrentLocation(home), false, RideType.SINGLE_RIDE)
        panel(State.SingleRideState::class.java)
        rides.pauseRide(app.userManager.profile.lastRide, Util.getCurrentLocation(home))
        panel(State.PausedRideState::class.java)
        rides.restartRide(app.userManager.profile.lastRide, Util.getCurrentLocation(home))
        panel(State.SingleRideState::class.java)
        val ride = app.userManager.profile.lastRide
        // Ends the current ride as a single-ride end, passing the ride itself and Home.
        rides.endRide(Util.getCurrentLocation(home), ride.id, "", false, null, EndType.SINGLE_RIDE_END.type, ride, home)
        // Waits for the server to store status 10 for the ride, so that the reload below sees the
        // ended ride.
        awaitMain { standIn.server.state().getAsJsonArray("rides")[0].asJsonObject["status"].asInt == 10 }
        home.getUserData()
        // After the reload, the panel asks for a review of the ended ride.
        panel(State.LeaveAReviewState::class.java)
        rides.startRide(home, "1002", Util.getCurrentLocation(home), false, RideType.GROUP_RIDE)
        // A group ride gets its own panel state.
        panel(State.GroupRideState::class.java)
    }

    // J10
    @Test fun liveMapDataZonesAndTheMapsTaps() {
        signIn()
        val home = home()
        val vm = home.viewModel
        // Four vehicles, and one bike at station s1, come in from the server's data.
        awaitMain { vm.allVehiclesMap.size == 4 && vm.stationsMap["s1"]?.bikes?.size == 1 }
        standIn.server.state().getAsJsonArray("vehicles")[1].asJsonObject.addProperty("status", 10)
        standIn.server.pushVehicle("UPDATE", "v2")
        // With its status changed to 10, the pushed update removes v2 from the map's vehicles.
        awaitMain { "v2" !in vm.allVehiclesMap }
        // zones, and again within 3 hours from the cache
        awaitMain { vm.zoneList.value?.size == 2 }
        // Zone requests so far; the count must not grow when zones are observed again.
        val zoneRequests = standIn.server.requests().count { it.startsWith("GET /zones") }
        vm.clearZones()
        vm.observeZoneList(app.settings)
        awaitMain { vm.zoneList.value?.size == 2 }
        assertEquals(zoneRequests, standIn.server.requests().count { it.startsWith("GET /zones") })
        // the map's own click handlers
        val tap = ClusterItemClickListener(home.lifecycleScope, home, ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(1f)))
        // A cluster item with a vehicle and no station opens the vehicle's card.
        val scooter = vm.allVehiclesMap.getValue("v1")
        tap(ClusteringItem(scooter, null, scooter.position, scooter.name, null))
        settle { "Scooter 1001" in home.texts() }
        val station = vm.stationsMap.getValue("s1")
        // A station item opens ParkingDialog with the station's name and its bikes.
        tap(ClusteringItem(null, station, station.position, station.name, station.snippet))
        awaitMain { home.supportFragmentManager.fragments.any { it is ParkingDialog } }
        val parking = home.supportFragmentManager.fragments.first { it is ParkingDialog }.requireView()
        assertEquals("Cascade", parking.findViewById<TextView>(R.id.parking_name).text)
        assertEquals("Bike 1004", parking.findViewById<RecyclerView>(R.id.parking_vehicles).getChildAt(0).findViewById<TextView>(R.id.vehicle_name).text)
        home.showRedZoneDialog()
        awaitMain { home.supportFragmentManager.fragments.any { it is RedZoneDialog } }
        // a vehicle at a station that moves is kept as it is now
        standIn.server.state().getAsJsonArray("vehicles")[3].asJsonObject
            .add("location", JsonParser.parseString("""{"type": "Point", "coordinates": [44.505, 40.184]}"""))
        standIn.server.pushVehicle("UPDATE", "v4")
        // GeoJSON puts longitude first, so coordinates[0] is the new 44.505.
        awaitMain { vm.allVehiclesMap.getValue("v4").location.coordinates[0] == 44.505 }
    }

    // J11
    @Test fun filterAndRefresh() {
        signIn()
        val home = home()
        val vm = home.viewModel
        awaitMain { vm.allVehiclesMap.size == 4 && vm.zoneList.value?.size == 2 }
        // Index 1 in the panel's order is the filter button.
        home.tap(1)
        assertEquals(listOf("All vehicles", "Only e-scooters", "Only bikes"), (0 until dialog().listView.count).map { dialog().listView.getItemAtPosition(it) })
        dialog().listView.performItemClick(null, 2, 2)
        assertEquals(Filter.ONLY_BIKES, vm.applyFilter)
        // Once the filter applies, only two vehicles remain, all of type 5.
        awaitMain { vm.allVehiclesMap.isNotEmpty() && vm.allVehiclesMap.values.all { it.type == 5 } && vm.allVehiclesMap.size == 2 }
        // Index 4 is refresh; it clears the filter and reloads vehicles and zones.
        home.tap(4)
        assertEquals(Filter.NON, vm.applyFilter)
        awaitMain { vm.isRefreshing.value == false && vm.zoneList.value?.size == 2 && vm.allVehiclesMap.size == 4 }
    }

    // J12
    @Test fun notificationInstructionAndRedToGreenZone() {
        signIn()
        anna.addProperty("showInstruction", true)
        // A first visit that is closed at once, so the next Home is a later one.
        openHome().pause().stop().destroy()
        // the next time Home opens: the instruction's link, and after 4 hours the server is told
        Util.saveData(app, "date_first_intro", System.currentTimeMillis() - 5 * 3600_000L)
        val home = home(Intent(app, HomeActivity::class.java)
            .putExtra("notification_title", "Ride pass").putExtra("notification_body", "Your pass renews tomorrow"))
        // The notification extras on the intent show as a dialog, with the body as its message.
        assertEquals("Your pass renews tomorrow", dialog().findViewById<TextView>(android.R.id.message)!!.text)
        val message = home.binding.homeContent.loadingViewMessage
        // The instruction text comes from the server's state and shows in Home's loading message.
        assertEquals(standIn.server.state()["instructionText"].asString, message.text.toString())
        awaitMain { !anna["showInstruction"].asBoolean }
        // a ride whose vehicle stands in a red zone
        home.viewModel.rideViewModel.startRide(home, "1001", Util.getCurrentLocation(home), false, RideType.SINGLE_RIDE)
        awaitMain { home.viewModel.viewState.value is State.SingleRideState }
        // Status 30 on the vehicle being ridden, picked up by the next user fetch, brings up
        // RedToGreenZoneDialog.
        standIn.server.state().getAsJsonArray("vehicles")[0].asJsonObject.addProperty("status", 30)
        home.getUserData()
        awaitMain { home.supportFragmentManager.fragments.any { it is RedToGreenZoneDialog } }
    }

    // J13
    @Test fun drawerItemsOpenTheirScreensOrSignIn() {
        // Opens the drawer without animation and returns its rows after the looper idles.
        fun rows(home: HomeActivity): List<View> {
            home.binding.drawerLayout.openDrawer(GravityCompat.START, false)
            shadowOf(Looper.getMainLooper()).idle()
            val list = home.binding.menuItemsRv
            return (0 until list.childCount).map { list.getChildAt(it) }
        }
        val signedOutHome = openHome()
        val signedOut = signedOutHome.get()
        // Clicks every row while signed out and records the screen each one starts.
        val outcomes = rows(signedOut).map { it.performClick(); signedOut.nextActivity() }
        // Signed out, rows 0, 1, 2 and 5 lead to phone registration; only settings and help open
        // directly.
        assertEquals(listOf(PhoneRegistrationFragment::class.java, PhoneRegistrationFragment::class.java, PhoneRegistrationFragment::class.java,
            SettingsFragment::class.java, HelpAndSupportFragment::class.java, PhoneRegistrationFragment::class.java).map { it.name }, outcomes)

        // A fleet menu link added before sign-in becomes a seventh row.
        standIn.server.state().getAsJsonArray("fleets")[0].asJsonObject.add("leftMenuIcons",
            JsonParser.parseString("""[{"name": "🛴 Rent a fleet", "url": "https://beldevia.example/rent"}]"""))
        signedOutHome.pause().stop().destroy()
        signIn()
        val home = home()
        // Six fixed rows plus the fleet's link.
        awaitMain { home.binding.menuItemsRv.adapter!!.itemCount == 7 }
        val row = rows(home)
        row[0].performClick()
        assertEquals(WalletFragment::class.java.name, home.nextActivity())
        // The leading emoji of the link's name goes into its own view.
        assertEquals("🛴", row[6].findViewById<TextView>(R.id.menu_item_emoji).text)
        row[6].performClick()
        // The link opens as the data of a started activity.
        assertEquals(Uri.parse("https://beldevia.example/rent"), shadowOf(home).nextStartedActivity.data)
    }

    // the scanner's payloads, as Home reads them: "?no=", a URL's last segment, a JSON "code", else -1
    @Test fun scannedPayloads() {
        signIn()
        val home = home()
        // Camera permission, so the ride button goes straight to the scanner.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        for ((payload, code) in listOf("https://r.example/?no=1003" to "1003", "https://r.example/v/1002" to "1002",
                """{"code":"1001"}""" to "1001", "not a code" to "-1")) {
            // Starts the scanner for a single ride, once per payload.
            home.onRideBtnClick(RideType.SINGLE_RIDE)
            val scanner = shadowOf(home).nextStartedActivityForResult
            // The scanner launch is also queued among plain started activities; taking it here
            // leaves the screen opened by the result next in that queue.
            shadowOf(home).nextStartedActivity
            shadowOf(home).receiveResult(scanner.intent, android.app.Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", payload))
            val (_, args) = home.nextScreen()
            // A payload with no code gives "-1", not an error.
            assertEquals(payload, code, args!!.getString("extra_qr_code"))
        }
    }
}
