/*
 * Runs HomeActivity's vehicle and ride flows against the StandInServer. Each test signs in, opens
 * Home and acts as a user would: taps on Compose nodes, dialog buttons and scanner results. It
 * then checks both what is shown and the server's JSON state, which state reads afresh on every
 * access. The helpers rebuild paths Home takes on its own: the map's cluster click handler, the
 * SingleVehicleDialog and screens opened for a result. redraw works around lazy lists that are not
 * laid out. awaitMain waits for server answers, and ticks waits for shown values to change.
 */
package com.beldevia.whitelabel

import android.Manifest
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.unit.Density
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import com.beldevia.whitelabel.activities.ClusterItemClickListener
import com.beldevia.whitelabel.activities.EndAllGroupRidesAction
import com.beldevia.whitelabel.activities.HomeActivity
import com.beldevia.whitelabel.data.ClusteringItem
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.dialogs.SingleVehicleDialog
import com.beldevia.whitelabel.fragments.PaymentMethodsFragment
import com.beldevia.whitelabel.fragments.ReportProblemFragment
import com.beldevia.whitelabel.util.DecoderUtil
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel.State
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class VehicleAndRideTest {
    @get:Rule val standIn = StandIn()
    /**
     * A getter, so every read asks the server for its current state, and nothing touches the
     * server before the rule's before() has set it.
     */
    private val state get() = standIn.server.state()

    @Before fun before() = signIn()

    /**
     * The tests rely on array order: vehicle(0) is v1 (code 1001) and vehicle(2) is v3.
     */
    private fun vehicle(i: Int) = state.getAsJsonArray("vehicles")[i].asJsonObject

    private fun ride(i: Int) = state.getAsJsonArray("rides")[i].asJsonObject

    /**
     * Reads the first clipboard item; it throws if nothing was copied.
     */
    private fun HomeActivity.clip() = getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /**
     * Reads the standard AlertDialog message view of the newest dialog; it throws if there is
     * none.
     */
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Reified so the view state can be tested with is; the wait uses awaitMain's 10 s default.
     */
    private inline fun <reified T> HomeActivity.await() = awaitMain { viewModel.viewState.value is T }

    /** A tap on the vehicle's marker, as the map's cluster click handler gets it: its sheet opens. */
    private fun HomeActivity.tapVehicle(id: String) {
        // The vehicle must be in Home's map of vehicles, which comes from the server, before it
        // can be tapped.
        awaitMain { id in viewModel.allVehiclesMap }
        val v = viewModel.allVehiclesMap.getValue(id)
        // Called directly, so it gets a fresh hidden sheet state and Density(1f); the
        // ClusteringItem wraps the vehicle with its position and name.
        ClusterItemClickListener(lifecycleScope, this, ModalBottomSheetState(ModalBottomSheetValue.Hidden, Density(1f)))(
            ClusteringItem(v, null, v.position, v.name, null))
        // The sheet counts as open once the vehicle's name is among the shown texts.
        settle { v.name in allTexts() }
    }

    /** The vehicle dialog as Home shows it (showSingleVehicleDetails). */
    private fun HomeActivity.vehicleDialog(id: String) = SingleVehicleDialog(this, viewModel.allVehiclesMap.getValue(id), status, this, this)
        .also { dialogFragment = it; it.show(supportFragmentManager); awaitMain { it.isResumed } }.binding

    /** The text shown just before label (a value under its caption). */
    private fun HomeActivity.valueOf(label: String) = allTexts().let { it[it.indexOf(label) - 1] }

    /** Waits (in real time: Compose's delays) until the value shown before label changes. */
    private fun HomeActivity.ticks(label: String) = valueOf(label).let { first -> settle { valueOf(label) != first } }

    /**
     * Lazy lists that appear after Home's first composition inside its bottom-sheet layout are not
     * laid out under Robolectric: Home composes its screen afresh, as when it is created again.
     */
    private fun ActivityController<HomeActivity>.redraw() {
        get().binding.homeContent.homeScreen.disposeComposition()
        // The composition is disposed first, so the resume that follows builds Home's screen anew.
        pause().resume()
    }

    /** Home, paused while a screen it opened for a result runs, then resumed with that result. */
    private fun ActivityController<HomeActivity>.follow(user: android.app.Activity.() -> Unit = {}) {
        // Pausing before and resuming after wrap the activity-level follow(user), as when a screen
        // opened for a result comes on top of Home and then returns.
        pause()
        get().follow(user)
        resume()
    }

    /** A group ride button, then the scanner's answer (the code), then the loading screen. */
    private fun ActivityController<HomeActivity>.scanGroupRide(tap: () -> Unit, code: String) {
        tap()
        // Takes the scanner intent Home started for a result off the queue.
        val scanner = shadowOf(get()).nextStartedActivityForResult
        // The answer goes back with Home's request code 10260 and the vehicle code in the "code"
        // extra, as from a scan.
        shadowOf(get()).receiveResult(scanner.intent, 10260, Intent().putExtra("code", code))
        // Then the loading screen Home opens next is followed.
        follow()
    }

    // J14
    @Test fun vehicleSheetAndDialogShowTheVehicleItsRatesAndPlans() {
        val home = openHome().get()
        // The sheet lists plans, so the user's plan list is awaited before the tap.
        awaitMain { !App.instance.userManager.planList.isNullOrEmpty() }
        home.tapVehicle("v1")
        val sheet = home.allTexts()
        // The failure message is sheet.toString(), so a failed check prints every text shown.
        assertTrue(sheet.toString(), sheet.containsAll(listOf("Beldevia Yerevan", "E-scooter", "24 KM left ", "100֏ to start", "50֏ per 1 min", "Day pass")))
        assertFalse("Bike day" in sheet)
        assertEquals(0.8f, home.allNodes().firstNotNullOf { it.config.getOrElseNullable(SemanticsProperties.ProgressBarRangeInfo) { null } }.current)
        // Tapping the name copies it; clip() reads it back.
        home.tapText("Scooter 1001")
        assertEquals("Scooter 1001", home.clip())

        val dialog = home.vehicleDialog("v3")
        // The expected texts follow the order of the binding fields listed below.
        assertEquals(listOf("Bike", "50֏", "100֏", "per 5 min", "Beldevia Yerevan"),
            listOf(dialog.vehicleType, dialog.singleScanPrice, dialog.singlePriceValue, dialog.singlePer, dialog.fleetName).map { it.text.toString() })
        assertEquals(View.GONE, dialog.batteryLevel.visibility)
        // Bike day appears in this vehicle's dialog, though it was absent from v1's sheet.
        assertTrue("Bike day" in dialog.planList.texts())
        dialog.vehicleName.performLongClick()
        assertEquals("Bike 1003", home.clip())
        // After the switch to MILE, a new dialog for v1 shows the earlier 24 KM as 14 MI.
        App.instance.settings.setUOM("MILE")
        assertEquals("14 MI", home.vehicleDialog("v1").distance.text.toString())
    }

    // J15, J16
    @Test fun ringAndReportAMissingVehicle() {
        val home = openHome().get()
        home.tapVehicle("v1")
        home.tapText("Ring")
        // The ring is checked on the server's record, then its confirmation dialog.
        awaitMain { vehicle(0)["ringCount"]?.asInt == 1 }
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("The vehicle is ringing.", message())

        home.tapText("Missing")
        // The Missing tap opens a dialog; its report button is awaited before the click.
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_report) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_report).performClick()
        awaitMain { state.getAsJsonArray("reports").size() == 1 }
        // Exactly one report, of type missing, carrying the code 1001 and not the id v1.
        assertEquals("missing" to "1001", state.getAsJsonArray("reports")[0].asJsonObject.let { it["type"].asString to it["vehicleCode"].asString })
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Thank you, your report was sent.", message())

        // without a location the vehicle is not asked to ring
        shadowOf(App.instance).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Permissions are denied only now, so the first ring had a location.
        home.tapText("Ring")
        settle { "Your location could not be determined" in home.overlayTexts() }
        // Still 1, so no second ring reached the server.
        assertEquals(1, vehicle(0)["ringCount"].asInt)
    }

    // J17
    @Test fun reserveCountDownCancelAndTheReserveErrors() {
        val home = openHome().get()
        home.tapVehicle("v3")
        home.tapText("Reserve")
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        // The prompt names the vehicle and the 15-minute hold.
        assertEquals("Reserve Bike 1003? It is held for you for 15 minutes.", message())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        home.await<State.ReservedState>()
        // The server marks v3 reserved by u1 with state 35.
        assertEquals("u1" to 35, vehicle(2).let { it["reservedBy"].asString to it["state"].asInt })
        settle { "Start" in home.allTexts() }
        // The countdown shown before Ring must already read 14:5x, so it started from 15:00; the
        // failure message is the value itself.
        assertTrue(home.valueOf("Ring"), home.valueOf("Ring").startsWith("14:5"))
        home.ticks("Ring")
        home.tapText("Cancel")
        home.await<State.InitialState>()
        // Cancel removes reservedBy on the server.
        assertFalse(vehicle(2).has("reservedBy"))

        // taken meanwhile (38)
        vehicle(0).addProperty("state", 10)
        // Called directly with Home's cached vehicle, so the refusal comes from the server.
        home.onVehicleReserve(home.viewModel.allVehiclesMap.getValue("v1"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { "The vehicle is busy" in home.overlayTexts() }
        // The overlay must clear first, because the next case is also checked on it.
        awaitMain { home.overlayTexts().isEmpty() }
        // no card and too little balance (35): once the message goes, the payment methods
        state.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("wallet").apply { addProperty("balance", 0); add("paymentMethods", JsonArray()) }
        // onReserve is used here, not onVehicleReserve, and no confirmation dialog is clicked.
        home.onReserve(home.viewModel.allVehiclesMap.getValue("v2"))
        settle { "Not enough balance" in home.overlayTexts() }
        // The screen Home opened after the message.
        assertEquals(PaymentMethodsFragment::class.java.name, home.nextActivity())
    }

    // J18
    @Test fun routeToAVehicleAndCloseIt() {
        val home = openHome().get()
        // The vehicle and Scan are awaited first, so taps() records the screen's settled click
        // targets.
        awaitMain { "v3" in home.viewModel.allVehiclesMap }
        settle { "Scan" in home.allTexts() }
        // Ids of the clickable nodes on the home screen; showing a route must add exactly one, its
        // close control.
        fun taps() = home.binding.homeContent.homeScreen.nodes().filter { SemanticsActions.OnClick in it.config }.map { it.id }
        val before = taps()
        val dialog = home.vehicleDialog("v3")
        assertEquals(View.VISIBLE, dialog.route.visibility)
        dialog.route.performClick()
        awaitMain { !home.viewModel.route.value.isNullOrBlank() }
        // The route is an encoded polyline; its points are rounded to 4 decimals (40.17762 →
        // 40.1776) and compared with the GPS fix and the vehicle.
        val path = DecoderUtil().decodePoly(home.viewModel.route.value)
        assertEquals(listOf(40.1776, 44.5126, 40.175, 44.509), listOf(path[0].latitude, path[0].longitude, path[1].latitude, path[1].longitude).map { Math.round(it * 1e4) / 1e4 })
        settle { taps().size > before.size }
        // The set difference makes single() throw unless exactly one new clickable node appeared.
        val close = (taps() - before.toSet()).single()
        home.binding.homeContent.homeScreen.nodes().first { it.id == close }.config[SemanticsActions.OnClick].action!!()
        settle { taps() == before }
        // Closing leaves the route empty, not null.
        assertEquals("", home.viewModel.route.value)
    }

    // J20, J21
    @Test fun activeRidePanelPauseAndRestart() {
        val home = openHome().get()
        // Started directly through the ride view model with code 1001 and the current location,
        // not through a scan.
        home.viewModel.rideViewModel.startRide(home, "1001", Util.getCurrentLocation(home), false, RideType.SINGLE_RIDE)
        home.await<State.SingleRideState>()
        settle { "Scooter 1001" in home.allTexts() }
        // The ride time shown under TIME must change.
        home.ticks("TIME")
        home.tapText("Scooter 1001")
        assertEquals("Scooter 1001", home.clip())
        home.tapText("Unlock")
        // The unlock is checked by the request the server logged for ride 0's id.
        awaitMain { "POST /rides/${ride(0)["id"].asString}/unlock" in standIn.server.requests() }
        home.tapText("Ring")
        awaitMain { vehicle(0)["ringCount"]?.asInt == 1 }

        // The stored location the pause sends; 40.18 comes back as coordinates[1], latitude in
        // second place as in GeoJSON.
        App.instance.settings.setLocation(arrayOf(40.18f, 44.51f))
        home.tapText("Pause")
        settle { "Pause the ride for up to 30 minutes?" in home.allTexts() }
        // The last node with Pause text is the prompt's confirm button, not the panel's Pause.
        home.allNodes().last { "Pause" in it.texts() }.config[SemanticsActions.OnClick].action!!()
        home.await<State.PausedRideState>()
        assertTrue(ride(0)["paused"].asBoolean)
        assertEquals(40.18, ride(0).getAsJsonArray("pauses")[0].asJsonObject.getAsJsonObject("location").getAsJsonArray("coordinates")[1].asDouble, 1e-4)
        settle { "Ride paused" in home.allTexts() }
        // The pause countdown must already read 29:5x, counting down from 30 minutes.
        assertTrue(home.valueOf("TIME"), home.valueOf("TIME").startsWith("29:5"))
        home.ticks("TIME")
        home.tapText("Start")
        home.await<State.SingleRideState>()
        // Start resumes the ride and clears paused on the server.
        assertFalse(ride(0)["paused"].asBoolean)
    }

    // J23
    @Test fun reviewAfterARide() {
        // Added to the server before Home opens, so Home finds this ride when it starts.
        state.getAsJsonArray("rides").add(JsonParser.parseString("""{"id": "r1", "vehicleId": "v1", "userId": "u1", "fleet": "f1",
            "status": 10, "singleRide": true, "pauses": [], "duration": 300, "cost": 250, "distance": 2500, "calories": 75}"""))
        App.instance.storage.setInt("KEY_RIDES_PASS_COUNT", 6)
        val home = openHome().get()
        home.await<State.LeaveAReviewState>()
        settle { "Parking" in home.allTexts() }
        // Totals as shown: cost 250 → 250֏, duration 300 s → 05:00, distance 2500 → 2.5 KM,
        // calories 75.
        assertTrue(home.allTexts().containsAll(listOf("250֏", "05:00", "2.5 KM", "75", "Vehicle condition", "Price")))
        home.tapText("Report")
        val (screen, args) = home.nextScreen()
        assertEquals(ReportProblemFragment::class.java.name, screen)
        // Report type 5 and vehicle type 15 are passed as ints together with the code 1001.
        assertEquals(listOf(5, 15, "1001"), listOf(args!!.getInt("REPORT_TYPE"), args.getInt("VEHICLE_TYPE"), args.getString("VEHICLE_CODE")))

        // The fourth star, found by its content description "4".
        home.allNodes().first { it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null } == listOf("4") }
            .config[SemanticsActions.OnClick].action!!()
        // Price is tapped twice and so ends unselected, leaving Parking as the only improve sent.
        listOf("Parking", "Price", "Price").forEach { home.tapText(it) }
        home.tapText("Submit")
        awaitMain { ride(0).has("feedback") }
        assertEquals(JsonParser.parseString("""{"star": 4, "improves": ["2"]}"""), ride(0)["feedback"])
        // Any showing dialog with custom_label counts, not only the latest one.
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.custom_label) != null })
        home.await<State.InitialState>()
    }

    // J24
    @Test fun groupRidesAddedByScanUnlockedAndEnded() {
        // Camera is granted so the Group ride button goes on to the scanner.
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA)
        val c = openHome()
        val home = c.get()
        c.scanGroupRide({ home.tapText("Group ride") }, "1001")
        home.await<State.GroupRideState>()
        c.redraw()
        // Each pair gives the ride count expected after scanning that code.
        for ((rides, code) in listOf(2 to "1002", 3 to "1003")) {
            settle { "Add a ride" in home.allTexts() }
            c.scanGroupRide({ home.tapText("Add a ride") }, code)
            awaitMain { home.viewModel.groupRidesList.value?.size == rides }
            c.redraw()
        }
        // All three rides share one groupId on the server.
        assertEquals(1, state.getAsJsonArray("rides").map { (it as JsonObject)["groupId"].asString }.distinct().size)
        settle { home.allTexts().count { it.startsWith("Ride ") } == 3 }

        // unlock all (the lock button), then the details of the second ride, ticking
        home.allNodes().last { SemanticsActions.OnClick in it.config && it.texts().isEmpty() && SemanticsProperties.ContentDescription !in it.config }
            .config[SemanticsActions.OnClick].action!!()
        // The click above, on the last clickable node with no text and no description, unlocks
        // every ride: three unlock requests.
        awaitMain { standIn.server.requests().count { it.endsWith("/unlock") } == 3 }
        // The second node with an empty content description opens the second ride's details.
        home.allNodes().filter { it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null } == listOf("") }[1]
            .config[SemanticsActions.OnClick].action!!()
        settle { "Scooter 1002" in home.allTexts() }
        home.ticks("TIME")

        // end the first ride, then all that are left
        c.redraw()
        settle { "End all" in home.allTexts() }
        // Ends only the first ride.
        home.tapText("End ride")
        // The end screen runs with btn_next clicked, and the screen that opens is followed in
        // turn.
        c.follow { findViewById<View>(R.id.btn_next).performClick(); follow() }
        awaitMain { ride(0)["status"].asInt == 10 && home.viewModel.groupRidesList.value?.size == 2 }
        // The other rides keep status 5 while the first turns 10.
        assertEquals(listOf(5, 5), listOf(ride(1), ride(2)).map { it["status"].asInt })
        c.redraw()
        settle { "End all" in home.allTexts() }
        home.tapText("End all")
        c.follow { findViewById<View>(R.id.btn_next).performClick(); follow() }
        awaitMain { listOf(ride(1), ride(2)).all { it["status"].asInt == 10 } }
        home.await<State.InitialState>()
        // End all on a list that has emptied meanwhile
        EndAllGroupRidesAction(home, mutableStateOf(emptyList()))()
        assertEquals("Ride not found", ShadowToast.getTextOfLatestToast())
    }

    // J33
    @Test fun analyticsKnowTheUserAndTheScreensOpened() {
        val home = openHome().get()
        val analytics = FirebaseAnalytics.getInstance(home)
        assertEquals("u1", analytics.userId)
        assertEquals(listOf("u1", "+37491000001"), listOf("id", "phoneNumber").map { analytics.userProperties[it] })
        // Opened without animation; the menu is awaited until it has six rows.
        home.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        settle { home.binding.menuItemsRv.childCount == 6 }
        // The third menu row logs content_view with screen how_to_ride.
        home.binding.menuItemsRv.getChildAt(2).performClick()
        assertEquals("content_view" to "how_to_ride", analytics.events.last() to analytics.eventParams.last().getString("screen"))
        // Opening the wallet logs Open_Wallet as the latest event.
        open(com.beldevia.whitelabel.fragments.WalletFragment::class.java)
        assertEquals("Open_Wallet", analytics.events.last())
    }
}
