/*
 * Opens the screens reached from Home's drawer inside Robolectric and drives them through their
 * real views: the problem report, ride history, settings with change location, and how to ride.
 * Each test signs in as anna and acts through clicks, dialog picks and activity results. It then
 * checks both what the screen shows and what the server held by StandIn recorded in its state or
 * request log. Several steps idle the main looper first, because the screens take one click per
 * frame.
 */
package com.beldevia.whitelabel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.beldevia.whitelabel.activities.FragmentHostActivity
import com.beldevia.whitelabel.activities.HowToRideActivity
import com.beldevia.whitelabel.fragments.BarCodeScannerFragment
import com.beldevia.whitelabel.fragments.ChangeLocationFragment
import com.beldevia.whitelabel.fragments.ReportProblemFragment
import com.beldevia.whitelabel.fragments.RideHistoryFragment
import com.beldevia.whitelabel.fragments.SettingsFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.io.InputStream
import javax.imageio.ImageIO
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DrawerScreensTest {
    @get:Rule val standIn = StandIn()

    /**
     * JUnit runs the StandIn rule around this, so the server is up before the token is stored.
     */
    @Before fun signIn() = App.instance.userManager.setToken("anna-token")

    // J29 from the drawer: no vehicle, so the general categories in one list (real pixels, so that the picked photo decodes)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun aReportNeedsACategoryAndACodeThenReachesTheServer() {
        val home = openHome().get()
        // Opened without animation, so its rows are laid out at once.
        home.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        settle { home.binding.menuItemsRv.childCount == 6 }
        // The sixth row opens the report screen in a FragmentHostActivity, built below from the
        // intent Home started.
        home.binding.menuItemsRv.getChildAt(5).performClick()
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val submit = host.findViewById<View>(R.id.submit_button)
        val list = host.findViewById<ViewGroup>(R.id.radioGroup)
        // Categories arrive asynchronously; the list stays empty until the server answers.
        awaitMain { list.childCount > 0 }
        // Opened from the drawer there is no vehicle, so the vehicle section is hidden.
        assertEquals(View.GONE, host.findViewById<View>(R.id.vehicle_layout).visibility)
        assertEquals(listOf("The app does not work as it should", "A payment is wrong", "Something else"),
            list.children.filterIsInstance<CheckBox>().map { it.text }.toList())
        (list.getChildAt(2) as CheckBox).isChecked = true // each box is followed by a divider
        // A category alone is not enough; the vehicle code is still missing.
        assertFalse(submit.isEnabled)

        // Granted up front so that the scan and photo buttons go straight on instead of asking.
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        host.findViewById<View>(R.id.scan_code_btn).performClick()
        val scan = shadowOf(host).nextStartedActivityForResult.intent
        // The scanner is a fragment hosted by FragmentHostActivity, named in the EXTRA_FRAGMENT
        // extra.
        assertEquals(BarCodeScannerFragment::class.java.name, scan.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT))
        // Answers as the scanner would: result code 10258, with 1001 in the code extra.
        shadowOf(host).receiveResult(scan, 10258, Intent().putExtra("code", "1001"))
        assertTrue(submit.isEnabled)

        shadowOf(Looper.getMainLooper()).idle() // ButterKnife takes one click per frame
        host.findViewById<View>(R.id.take_picture_btn).performClick()
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Random pixels do not compress: 100 × 100 pixels at 3 bytes each is 30,000 bytes raw, so
        // the PNG stays well over 10 KB.
        val noise = BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).apply { for (i in 0 until 10000) setRGB(i % 100, i / 100, Random.nextInt()) }
        val photo = File(host.cacheDir, "receipt.png").also { ImageIO.write(noise, "png", it) } // over the 10 KB minimum
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        host.findViewById<EditText>(R.id.input_comment).setText("Charged twice")
        submit.performClick()
        // Waits for the completion dialog's text before reading the server's state.
        awaitMain { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_complete_text))?.text == "Thank you, your report was sent" }
        val report = standIn.server.state().getAsJsonArray("reports")[0].asJsonObject
        // Category pc2 is the second box ticked above. Type 0 is the report type of a report
        // opened from the drawer, as the categories request below also shows.
        assertEquals(listOf("pc2", "Charged twice", "0", "1001", "true"),
            listOf("categoryId", "comment", "type", "vehicleCode", "hasPhoto").map { report[it].asString })
        assertTrue("GET /reports/categories?type=0" in standIn.server.requests())
        settle { host.isFinishing } // once the success tick's animation ends
        // The result the report screen leaves on App once it has finished.
        assertEquals(1, App.instance.reportFragmentResult)
    }

    // a vehicle's report: its diagram and two columns of its categories; type 15 needs no code
    @Test fun aVehicleReportShowsItsCategoriesAndTypeFifteenNeedsNoCode() {
        // A report for one vehicle: REPORT_TYPE 5 and VEHICLE_TYPE 15 make the screen lay the
        // categories out in two columns instead of one list.
        val host = open(ReportProblemFragment::class.java, BundleBuilder().putInt("REPORT_TYPE", 5).putInt("VEHICLE_TYPE", 15).toBundle())
        val submit = host.findViewById<View>(R.id.submit_button)
        val column2 = host.findViewById<ViewGroup>(R.id.radio_group_c_2)
        awaitMain { column2.childCount > 0 }
        assertEquals(listOf("Brakes", "Wheel or tyre"), host.findViewById<ViewGroup>(R.id.radio_group_c_1).children.map { (it as CheckBox).text }.toList())
        // The second box of column 2, which the later steps tick and untick.
        val throttle = column2.getChildAt(1) as CheckBox
        throttle.isChecked = true
        assertFalse(submit.isEnabled)
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        host.findViewById<View>(R.id.scan_code_btn).performClick()
        // Code 9999 is one the server does not know, as in CoreTest.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, 10258, Intent().putExtra("code", "9999"))
        assertTrue(submit.isEnabled)
        // The same one-click-per-frame idle as in the first test.
        shadowOf(Looper.getMainLooper()).idle()
        submit.performClick() // refused: Submit comes back for another try
        awaitMain { "Vehicle not found" in host.overlayTexts() }
        // After the refusal the form is still filled in, so Submit is enabled again.
        assertTrue(submit.isEnabled)
        throttle.isChecked = false
        // With no category ticked, Submit is off again even though a code is set.
        assertFalse(submit.isEnabled)

        // REPORT_TYPE 15 without a vehicle type gives the single list again.
        val other = open(ReportProblemFragment::class.java, BundleBuilder().putInt("REPORT_TYPE", 15).toBundle())
        val list = other.findViewById<ViewGroup>(R.id.radioGroup)
        awaitMain { list.childCount > 0 }
        (list.getChildAt(0) as CheckBox).isChecked = true
        // For this type a ticked category is enough; no code has been scanned.
        assertTrue(other.findViewById<View>(R.id.submit_button).isEnabled)
        // a picked image that can't be read, then the camera closed without a photo: no attachment
        fun pick(item: Int) {
            // Idles first, for the same one-click-per-frame reason.
            shadowOf(Looper.getMainLooper()).idle()
            other.findViewById<View>(R.id.take_picture_btn).performClick()
            awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        }
        val unreadable = Uri.parse("content://photos.example/1")
        // Every read throws, so the picked image can never be decoded.
        shadowOf(other.contentResolver).registerInputStream(unreadable, object : InputStream() { override fun read(): Int = throw IOException("gone") })
        pick(1)
        shadowOf(other).receiveResult(shadowOf(other).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(unreadable))
        // The picture button is still shown, so no photo was attached.
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.take_picture_btn).visibility)
        // Gives ACTION_IMAGE_CAPTURE an activity to resolve to, so the camera entry has something
        // to start.
        shadowOf(other.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        pick(0)
        // The camera closes with RESULT_CANCELED and no data.
        shadowOf(other).receiveResult(shadowOf(other).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        other.findViewById<View>(R.id.submit_button).performClick()
        awaitMain { standIn.server.state().getAsJsonArray("reports").size() == 1 }
        // Both failed attempts leave the report without a photo.
        assertFalse(standIn.server.state().getAsJsonArray("reports")[0].asJsonObject["hasPhoto"].asBoolean)
    }

    // J30
    @Test fun rideHistoryListsTheServersRidesAndLoadsMoreOnScroll() {
        // Adds 15 rides, days 10 to 24, to the server's ride list.
        val rides = standIn.server.state().getAsJsonArray("rides")
        for (day in 10..24) rides.add(JsonParser.parseString("""{"id": "r$day", "vehicleId": "v1", "userId": "u1", "fleet": "f1",
            "status": 10, "singleRide": true, "feedback": {"star": 5}, "startDate": "2026-01-${day}T10:00:00.000Z",
            "endDate": "2026-01-${day}T10:12:00.000Z", "duration": 725, "distance": 2500, "cost": 700,
            "endLocation": {"type": "Point", "coordinates": [44.504, 40.183]}}"""))
        val list = open(RideHistoryFragment::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        // Only the first page of 10 is shown until the list scrolls.
        awaitMain { list.adapter!!.itemCount == 10 && list.childCount > 0 }
        val first = list.getChildAt(0)
        // The latest ride, day 24, comes first even though it was added last.
        assertTrue(first.findViewById<TextView>(R.id.ride_date).text.startsWith("Jan 24, 2026"))
        assertEquals("Scooter 1001 · Cascade", first.findViewById<TextView>(R.id.ride_place).text)
        // A duration of 725 s is 12 min 5 s, a distance of 2500 m is 2.5 km, the cost is 700, and
        // there are 5 stars.
        assertEquals("12:05 · 2.5 km · 700֏ · ★ 5", first.findViewById<TextView>(R.id.ride_details).text)

        // Scrolling past the first page asks for the next one. For a first request of page 0 or 1,
        // RideHistoryCallback set the next index to max(index, 1) + 1 = 2. That gives page=2 and
        // the remaining 5 rides.
        list.scrollBy(0, 1000)
        awaitMain { list.adapter!!.itemCount == 15 }
        assertTrue("GET /rides/history?page=2&limit=10" in standIn.server.requests())
    }

    // J31
    @Test fun settingsChangeWhatTheAppReadsBack() {
        val settings = App.instance.settings
        val host = open(SettingsFragment::class.java)
        val unit = host.findViewById<TextView>(R.id.unit_of_measure)
        // Kilometres is what the settings start with here.
        assertEquals("Unit of measure: Kilometres", unit.text)
        unit.performClick()
        pick(1)
        // Dialog item 1 stores "MI", and the label follows at once.
        assertEquals("MI" to "Unit of measure: Miles", settings.uom to unit.text)

        host.findViewById<View>(R.id.language).performClick()
        pick(2)
        // Item 2 stores "ru"; the change is also sent to the server, which the next line waits
        // for.
        assertEquals("ru", settings.language)
        awaitMain { standIn.server.state().getAsJsonArray("users")[0].asJsonObject["language"]?.asString == "ru" }

        host.findViewById<View>(R.id.change_location).performClick()
        // Change location only starts the next screen; that screen is opened on its own below.
        assertEquals(ChangeLocationFragment::class.java.name, host.nextScreen().first)
        val location = open(ChangeLocationFragment::class.java)
        val set = location.findViewById<View>(R.id.set_location_btn)
        location.findViewById<EditText>(R.id.latitude).setText("40.2")
        // With only the latitude typed, the button stays off.
        assertFalse(set.isEnabled)
        location.findViewById<EditText>(R.id.longitude).setText("44.5")
        set.performClick()
        // Rounded to one decimal before comparing, since the stored values are doubles.
        assertEquals(listOf(40.2, 44.5), settings.location.map { Math.round(it * 10) / 10.0 })
        val fleets = open(ChangeLocationFragment::class.java).findViewById<RecyclerView>(R.id.rv_fleets)
        awaitMain { fleets.childCount > 0 }
        // Tapping the first fleet moves the location to 40.18, 44.51, checked to two decimals.
        fleets.getChildAt(0).performClick()
        assertEquals(listOf(40.18, 44.51), settings.location.map { Math.round(it * 100) / 100.0 })

        host.findViewById<View>(R.id.logout).performClick()
        // Signed out locally at once; the server's logout request arrives later.
        assertFalse(App.instance.userManager.isAuthenticated)
        awaitMain { "POST /users/logout" in standIn.server.requests() }
    }

    // J32
    @Test fun howToRideGoesOnToHomeWithAndWithoutFromRegister() {
        // Both launches end on Home; only the button's label differs with fromRegister.
        for ((fromRegister, label) in listOf(true to "Start riding", false to "Got it")) {
            val intent = Intent(App.instance, HowToRideActivity::class.java).putExtra("fromRegister", fromRegister)
            val activity = Robolectric.buildActivity(HowToRideActivity::class.java, intent).setup().get()
            val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView
            // Searches the unmerged semantics tree, so the button's own Text node is found by its
            // label.
            val button = (content.getChildAt(0) as RootForTest).semanticsOwner.getAllSemanticsNodes(true)
                .first { label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
            // Runs the node's click action directly, as a tap would.
            button.config[SemanticsActions.OnClick].action!!()
            assertEquals("com.beldevia.whitelabel.activities.HomeActivity", shadowOf(activity).nextStartedActivity.component!!.className)
            // How to ride finishes itself after starting Home.
            assertTrue(activity.isFinishing)
        }
    }

    /**
     * Picks an item in the most recent AlertDialog, as a tap on that row would.
     */
    private fun pick(position: Int) =
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, position.toLong())
}
