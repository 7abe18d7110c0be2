/*
 * Drives the launcher screen in Robolectric against the test rule's server, covering the splash,
 * the unit choice, the location permission loop and the version check with its error and offline
 * paths. Each test sets up location, the server's JSON state or the stored server URL, then calls
 * launch(). launch() starts the activity from the package's own launch intent and runs the clock
 * past the splash. Outcomes are read from the next started intent through nextActivity() or
 * nextScreen(), and from dialogs through dialog() and click().
 */
package com.beldevia.whitelabel

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.beldevia.whitelabel.activities.HomeActivity
import com.beldevia.whitelabel.activities.LauncherActivity
import com.beldevia.whitelabel.fragments.UpdateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    /**
     * Supplies the server whose JSON state and request log the tests edit and read.
     */
    @get:Rule val standIn = StandIn()
    private val app get() = App.instance

    /** The launcher as the OS starts it, past its one-second splash. */
    private fun launch(): LauncherActivity {
        // The !! calls fail the test at once if the package has no launch intent or the intent has
        // no component.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume; runFor(1000) then advances
        // the main looper in ten 100 ms steps, so work delayed past the splash has run before the
        // caller asserts.
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get().also { runFor(1000) }
    }

    /**
     * The cast fails if the dialog shown most recently is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        // Idling the main looper runs what the click posted, so the next assertion sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // J1
    @Test fun splashAndUnitOfMeasureChosenOnceFromTheSim() {
        grantLocation()
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // A "us" SIM is expected to give the "MI" unit.
        telephony.setSimCountryIso("us")
        val launcher = launch()
        assertEquals(View.VISIBLE, launcher.binding.logoMain.visibility)
        assertEquals(View.GONE, launcher.binding.fullScreenLogo.visibility)
        assertEquals("MI", app.settings.uom)
        // A second launch with another SIM country still reads "MI", so the unit is chosen on the
        // first run and then kept.
        telephony.setSimCountryIso("am")
        launch()
        assertEquals("MI", app.settings.uom)
    }

    // J2
    @Test fun deniedLocationAsksAgainOrOpensTheSettings() {
        val launcher = launch()
        // Both entries are denied, so every result passed back below is a denial.
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        var request = shadowOf(launcher).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        // With the rationale flag set, a denial shows the explanatory dialog, whose positive
        // button asks again; that shows up as a new request object.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertEquals(app.getString(R.string.location_permission_text), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(shadowOf(launcher).lastRequestedPermission !== request)
        request = shadowOf(launcher).lastRequestedPermission
        // the system no longer asks: retry opens the app's settings, and coming back checks again
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        // With the rationale flag off, the same dialog's positive button opens the app's details
        // settings instead of asking again.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        click(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(launcher).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        grantLocation()
        // Location is granted before the result comes back, and even a cancelled result leads on
        // to Home, so the permission itself is checked again rather than the result code.
        shadowOf(launcher).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(HomeActivity::class.java.name, launcher.nextActivity())
    }

    // J3, and the rule that a version code of other than 8 digits is taken modulo 800000000
    @Test fun versionCheckGoesHomeOrToTheUpdateScreen() {
        grantLocation()
        val state = standIn.server.state()
        // Each triple is the latest version, the minimum version and the expected extra_update,
        // with 0 marking the round that must go straight to Home. The same state object is reused,
        // so addProperty overwrites the previous round's values.
        for ((latest, minimum, update) in listOf(Triple(10_000_000, 1, 0), Triple(10_000_001, 1, 5), Triple(10_000_002, 10_000_001, 4))) {
            state.addProperty("latestVersion", latest)
            state.addProperty("minimumVersion", minimum)
            val launcher = launch()
            if (update == 0) assertEquals(HomeActivity::class.java.name, launcher.nextActivity())
            else {
                val (screen, args) = launcher.nextScreen()
                assertEquals(UpdateFragment::class.java.name, screen)
                assertEquals(update, args!!.getInt("extra_update"))
            }
        }
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 812_345_678
        launch().nextActivity()
        assertTrue(standIn.server.requests().last { it.startsWith("GET /version") }.endsWith("current=12345678"))
    }

    // J3: the server's error is shown, then the version is checked again
    @Test fun aVersionErrorIsShownAndCheckedAgain() {
        grantLocation()
        val state = standIn.server.state()
        // Without fleets the server answers the version check with an error, and the removed
        // element is kept so it can be put back.
        val fleets = state.remove("fleets")
        val launcher = launch()
        awaitMain { launcher.overlayTexts().isNotEmpty() }
        state.add("fleets", fleets)
        // Three seconds of clock let the app check the version again, now with fleets restored,
        // and go on to Home.
        runFor(3000)
        assertEquals(HomeActivity::class.java.name, launcher.nextActivity())
    }

    // J3: no connection
    @Test fun noConnectionDialogRetriesOrContinuesWithTheStoredVersion() {
        grantLocation()
        // A newer latest version on the server makes the path that continues offline land on the
        // update screen.
        standIn.server.state().addProperty("latestVersion", 10_000_001)
        val url = app.storage.getString("server_url", "")
        // The real URL is saved first; the local port makes the connection fail, so the
        // no-connection dialog appears.
        app.storage.setString("server_url", "http://127.0.0.1:9/")
        val launcher = launch()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.no_internet_connection_message), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        // The real URL is restored before the negative button is pressed, and that button leads to
        // the update screen.
        app.storage.setString("server_url", url)
        click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(UpdateFragment::class.java.name, launcher.nextActivity())

        // With the URL failing again, the positive button of the new dialog leads to Home.
        app.storage.setString("server_url", "http://127.0.0.1:9/")
        val offline = launch()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(HomeActivity::class.java.name, offline.nextActivity())
    }
}
