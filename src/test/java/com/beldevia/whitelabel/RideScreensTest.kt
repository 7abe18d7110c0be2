/*
 * Tests the ride screens against the test rule's server: the scanner, the loading screen that
 * starts a ride, and the lock screen that ends one. Each screen is opened in its host activity by
 * open(). Before every test a token is stored, so requests are signed in. startRide() starts a
 * ride through the view model and then loads the profile, because the screens take the ride from
 * the user manager afterwards. Outcomes are checked both as activity result codes and extras and
 * as ride objects in the server's JSON state, found by serverRide().
 */
package com.beldevia.whitelabel

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.beldevia.whitelabel.activities.FragmentHostActivity
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.fragments.BarCodeScannerFragment
import com.beldevia.whitelabel.fragments.EndRideFragment
import com.beldevia.whitelabel.fragments.LoadingCameraFragment
import com.beldevia.whitelabel.fragments.LockBikeFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.RideViewModel
import com.beldevia.whitelabel.viewModels.UserViewModel
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RideScreensTest {
    @get:Rule val standIn = StandIn()

    @Before fun signIn() = App.instance.userManager.setToken("anna-token")

    /**
     * first throws when no ride has that id, which fails the test.
     */
    private fun serverRide(id: String): JsonObject =
        standIn.server.state().getAsJsonArray("rides").map { it.asJsonObject }.first { it["id"].asString == id }

    /** The profile as Home loads it. */
    private fun loadProfile() {
        val user = UserViewModel()
        user.getUserData(App.instance, null, null, true)
        // Waits for state 13, after which the profile held by the user manager is read.
        awaitMain { user.state.value == 13 }
    }

    /** A ride started on the vehicle with this code, with the profile (last ride) loaded as Home has it. */
    private fun startRide(code: String): Ride {
        val rides = RideViewModel()
        rides.startRide(App.instance, code, null, false, RideType.SINGLE_RIDE)
        // State 1 is awaited before the profile is loaded, so the user manager's ride is the one
        // just started.
        awaitMain { rides.state.value == 1 }
        loadProfile()
        return App.instance.userManager.ride
    }

    /** The lock screen's arguments as Home puts them. */
    private fun lockArgs(ride: Ride) = BundleBuilder().putString("extra_group_ride", App.instance.defaultGson.toJson(ride))
        .putString("extra_group_ride_id", "").putString("extra_end_ride_type", EndType.SINGLE_RIDE_END.type)
        .putString("extra_ride_id", ride.id).putInt("extra_vehicle_type", ride.vehicle!!.type!!).toBundle()

    /** What the scanner's camera sends when it sees a QR code of text. */
    private fun FragmentHostActivity.scan(text: String) {
        // The matrix is at least 240 by 240, and its own width and height are used below.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // One luminance byte per pixel, in row order: index it sits at column it % width and row
        // it / width, so with width 240 index 241 is (1, 1). Dark modules become 0 and light ones
        // become -1, that is 0xFF.
        val frame = ByteArray(m.width * m.height) { if (m[it % m.width, it / m.width]) 0 else -1 }
        // Hands the frame straight to the scanner's decoder, the way a camera frame arrives.
        screen<BarCodeScannerFragment>().binding.scannerView.scanner!!.decode(frame, m.width, m.height)
    }

    // J19
    @Test fun scannerReturnsTheTypedOrScannedCode() {
        // Opening the scanner with no profile loaded must not crash; no result is checked here.
        open(BarCodeScannerFragment::class.java) // before the profile has loaded
        loadProfile()
        val typed = open(BarCodeScannerFragment::class.java, BundleBuilder().putString("OPEN_FROM", "HOME_SCREEN").toBundle())
        val b = typed.screen<BarCodeScannerFragment>().binding
        b.codeButton.performClick()
        b.codeEditor.setText("1003")
        b.codeApplyBtn.performClick()
        // A typed code returns result 10258 and a scanned one 10260 (below), each with the code
        // under "code".
        assertEquals(10258, shadowOf(typed).resultCode)
        assertEquals("1003", shadowOf(typed).resultIntent.getStringExtra("code"))

        // the payload forms: a URL's last path segment, what follows "no=", a JSON object's value
        for ((payload, code) in listOf("https://beldevia.example/v/1001" to "1001",
                "https://beldevia.example/scan?no=1002" to "1002", """{"code":"1004"}""" to "1004")) {
            val scanner = open(BarCodeScannerFragment::class.java)
            scanner.scan(payload)
            awaitMain { scanner.isFinishing }
            assertEquals(10260, shadowOf(scanner).resultCode)
            // The payload is the failure message, so a failing form names itself.
            assertEquals(payload, code, shadowOf(scanner).resultIntent.getStringExtra("code"))
        }
    }

    // J19
    @Test fun loadingScreenStartsTheRideOrReturnsTheServersError() {
        fun load(code: String): FragmentHostActivity {
            // These arguments describe a code typed by hand (extra_qr_by_code true) for a single
            // ride with no group.
            val args = BundleBuilder().putString("extra_qr_code", code).putBoolean("extra_qr_by_code", true)
                .putString("RIDE_TYPE", RideType.SINGLE_RIDE.type).putString("GROUP_ID", "").toBundle()
            return open(LoadingCameraFragment::class.java, args).also { awaitMain { it.isFinishing } }
        }
        val started = load("1003")
        // A started ride finishes the loading screen with RESULT_CANCELED, and the server then
        // holds that ride on vehicle v3 with status 5.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(started).resultCode)
        val ride = serverRide(App.instance.userManager.ride.id)
        assertEquals("v3" to 5, ride["vehicleId"].asString to ride["status"].asInt)

        // The same code again fails because the vehicle is now in use, and an unknown code fails
        // too; each returns its own result code and the server's message.
        for ((code, result, message) in listOf(Triple("1003", 38, "The vehicle is busy"), Triple("9999", 10259, "Vehicle not found"))) {
            val failed = load(code)
            assertEquals(result, shadowOf(failed).resultCode)
            assertEquals(message, shadowOf(failed).resultIntent.getStringExtra("message"))
        }
    }

    // J22
    @Test fun nextEndsTheRideWhereItStands() {
        // The first value given to setLocation is read back at index 1 of the end location's
        // coordinates, within 1e-4.
        App.instance.settings.setLocation(arrayOf(40.18f, 44.51f))
        val ride = startRide("1001")
        val lock = open(LockBikeFragment::class.java, lockArgs(ride))
        lock.findViewById<View>(R.id.btn_next).performClick()
        // follow() runs the end-ride screen that the lock screen opened. That screen returns 1,
        // the lock screen then finishes with RESULT_OK, and the server ride ends with status 10.
        assertEquals(1, shadowOf(lock.follow()).resultCode)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
        val ended = serverRide(ride.id)
        assertEquals(10, ended["status"].asInt)
        assertEquals(40.18, ended.getAsJsonObject("endLocation").getAsJsonArray("coordinates")[1].asDouble, 1e-4)
    }

    // J22
    @Test fun aTakePictureFleetAsksForAPhotoOfTheRightSize() {
        // Turns on the photo requirement for the first fleet before the ride starts.
        standIn.server.state().getAsJsonArray("fleets")[0].asJsonObject.addProperty("enableTakePicture", true)
        App.instance.settings.setLocation(arrayOf(40.18f, 44.51f))
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA)
        val ride = startRide("1002")
        val lock = open(LockBikeFragment::class.java, lockArgs(ride))
        // The photo is written where the lock screen reads it back, named after the ride id.
        val photo = File(lock.filesDir, "JPEG_${ride.id}.jpg")
        fun takePhoto(kb: Int) {
            lock.findViewById<View>(R.id.btn_next).performClick()
            awaitMain { ShadowDialog.getShownDialogs().isNotEmpty() }
            lock.tapText("Take a picture")
            val camera = shadowOf(lock).nextStartedActivityForResult
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // Writes kb * 1024 bytes whose values wrap every 256; only the size matters to the
            // check.
            photo.writeBytes(ByteArray(kb * 1024) { it.toByte() })
            shadowOf(lock).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        }
        // A 4 KB photo is refused with an overlay, and no further screen is started.
        takePhoto(4)
        awaitMain { "The photo is too small" in lock.overlayTexts() }
        assertNull(shadowOf(lock).peekNextStartedActivityForResult())

        takePhoto(20) // uploaded first, then the ride ends with the photo's address
        assertEquals(1, shadowOf(lock.follow()).resultCode)
        val ended = serverRide(ride.id)
        // The stored photo URL is the server's upload address for this ride, the device model is
        // sent with it, and the local file is deleted afterwards.
        assertEquals(standIn.server.url() + "rides/${ride.id}/photo", ended["photoUrl"].asString)
        assertEquals(Util.getDeviceInfo(), ended["model"].asString)
        assertFalse(photo.exists())
    }

    // J22
    @Test fun aWrongZoneShowsTheInvalidParkingDialogForThatRide() {
        // Ending at this location is refused with the invalid-parking path below.
        App.instance.settings.setLocation(arrayOf(40.16f, 44.51f))
        val ride = startRide("1001")
        val lock = open(LockBikeFragment::class.java, lockArgs(ride))
        lock.findViewById<View>(R.id.btn_next).performClick()
        val refused = lock.follow()
        // The refused end returns result 5 with the server's error code. The dialog names the
        // vehicle and contains 500, and the ride keeps status 5.
        assertEquals(5, shadowOf(refused).resultCode)
        assertEquals("1002015", shadowOf(refused).resultIntent.getStringExtra("errorCode"))
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("Scooter 1001 stands outside") && "500" in message)
        assertEquals(5, serverRide(ride.id)["status"].asInt)

        // Confirming the dialog ends the ride anyway, with result 1 and noParkingZone set on the
        // server ride.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(1, shadowOf(lock.follow()).resultCode)
        assertTrue(serverRide(ride.id)["noParkingZone"].asBoolean)
    }
}
