/*
 * Tests the sign-in journeys against the test rule's server: the phone screen's gate on its verify
 * buttons, the code screen, and saving registration details. The phone and code screens are opened
 * alone in their host activity. The screen each one opens next is read with nextScreen(), and the
 * codes the server sends are read back with codeFor(). The details test signs in through
 * RegistrationViewModel directly. It then checks the saved fields among the server's users, in the
 * profile loaded again by UserViewModel, and on the profile screen.
 */
package com.beldevia.whitelabel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.beldevia.whitelabel.activities.FragmentHostActivity
import com.beldevia.whitelabel.fragments.ConfirmCodeFragment
import com.beldevia.whitelabel.fragments.HelpAndSupportFragment
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.fragments.RegistrationFragment
import com.beldevia.whitelabel.launchers.ProfileLauncher
import com.beldevia.whitelabel.viewModels.RegistrationViewModel
import com.beldevia.whitelabel.viewModels.UserViewModel
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val standIn = StandIn()

    // J5
    @Test fun phoneNumberAndTermsGateTheVerifyButtons() {
        val host = open(PhoneRegistrationFragment::class.java)
        val b = host.screen<PhoneRegistrationFragment>().binding
        b.signTermsChb.isChecked = true
        // With the terms accepted, seven digits leave both buttons off; with nine digits the terms
        // box alone decides.
        b.etLoginPhone.setText("1234567")
        assertFalse(b.btnVerifySMS.isEnabled || b.btnVerifyCall.isEnabled)
        b.etLoginPhone.setText("012345678")
        b.signTermsChb.isChecked = false
        assertFalse(b.btnVerifySMS.isEnabled || b.btnVerifyCall.isEnabled)
        b.signTermsChb.isChecked = true
        assertTrue(b.btnVerifySMS.isEnabled && b.btnVerifyCall.isEnabled)

        b.btnVerifySMS.performClick()
        val (screen, args) = host.nextScreen()
        assertEquals(ConfirmCodeFragment::class.java.name, screen)
        // The nine digits starting with 0 are sent as "+112345678", and the server then holds a
        // code for that number.
        assertEquals("+112345678", args!!.getString("extra_phone_number"))
        assertTrue(standIn.server.codeFor("+112345678") != null)

        // a number the server refuses: its message, and a way to help and support
        b.etLoginPhone.setText("1234567890123456")
        // Sixteen digits are refused by the server, whose message appears in a dialog; the
        // dialog's positive button opens help and support.
        b.btnVerifySMS.performClick()
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Invalid phone number", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(HelpAndSupportFragment::class.java.name, host.nextScreen().first)
    }

    // J6 (and the push token, J34)
    @Test fun theRightCodeSignsInAndOpensRegistration() {
        val phone = "+37491234567"
        val host = open(ConfirmCodeFragment::class.java, PhoneRegistrationFragment.createArgs(phone, false))
        val screen = host.screen<ConfirmCodeFragment>()
        val b = screen.binding
        assertEquals(phone, b.tvConfirmationCodePhone.text.toString())
        // Advances the clock 15 seconds before resend is tapped; the server then holds a code for
        // the number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        b.tvConfirmationResend.performClick()
        awaitMain { standIn.server.codeFor(phone) != null }

        b.etConfirmationCode.setText("123")
        assertFalse(b.btnConfirmationVerify.isEnabled)
        // Called directly because the button stays off for three digits; the screen answers with
        // an overlay asking for four digits.
        screen.onConfirmationVerify()
        awaitMain { "Please enter the 4-digit code" in host.overlayTexts() }

        b.etConfirmationCode.setText(standIn.server.codeFor(phone))
        b.btnConfirmationVerify.performClick()
        val (next, args) = host.nextScreen()
        assertEquals(RegistrationFragment::class.java.name, next)
        assertEquals(phone, args!!.getString("extra_phone_number"))
        // The stored token wraps the server's token in a prefix and a closing ">"; once these are
        // stripped, it must be a key of the server's tokens object.
        val token = App.instance.userManager.token.removePrefix("beldevia <").removeSuffix(">")
        assertTrue(standIn.server.state().getAsJsonObject("tokens").has(token))
        val id = App.instance.userManager.profile.id
        // After sign-in the app posts its push token for this user, and the test waits for that
        // request.
        awaitMain { standIn.server.requests().any { it == "POST /users/$id/notification-token" } }
    }

    // J7
    @Test fun detailsSavedReachTheServerAndComeBack() {
        val phone = "+37491234568"
        val registration = RegistrationViewModel()
        // Signs in without the screens: request a code, wait for the server to hold it, confirm
        // it, and wait until the user manager is authenticated.
        registration.signInUser(phone)
        awaitMain { standIn.server.codeFor(phone) != null }
        registration.confirmCode(standIn.server.codeFor(phone), phone)
        awaitMain { App.instance.userManager.isAuthenticated }

        val host = open(RegistrationFragment::class.java, PhoneRegistrationFragment.createArgs(phone, false))
        // Tapping the avatar starts an activity for a result; answering with a file's URI makes
        // the app upload it to the avatar endpoint.
        host.findViewById<View>(R.id.avatar).performClick()
        val picture = File(host.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture)))
        awaitMain { "POST /users/avatar" in standIn.server.requests() }
        host.findViewById<EditText>(R.id.first_name).setText("Ani")
        host.findViewById<EditText>(R.id.last_name).setText("Hakobyan")
        host.findViewById<EditText>(R.id.email).setText("ani@example.com")
        host.findViewById<View>(R.id.save).performClick()
        // Saving finishes the screen. The server's user with this phone then holds the first name
        // and the avatar flag.
        awaitMain { host.isFinishing }
        val user = standIn.server.state().getAsJsonArray("users").map { it.asJsonObject }
            .first { it["phoneNumber"].asString == phone }
        assertEquals("Ani", user["firstName"].asString)
        assertTrue(user["hasAvatar"].asBoolean)
        // The @ of the email is percent-encoded as %40 in the confirm request.
        assertTrue(standIn.server.requests().contains("POST /users/email/confirm?email=ani%40example.com"))

        val userViewModel = UserViewModel()
        // Loading the profile again reads the saved last name and the default fleet back from the
        // server.
        userViewModel.getUserData(App.instance, null, null, false)
        awaitMain { userViewModel.state.value == 13 }
        val profile = App.instance.userManager.profile
        assertEquals("Hakobyan", profile.lastName)
        assertEquals("Beldevia Yerevan", profile.defaultFleet.name)

        // fromView(null) builds the intent with no source view; the profile screen opened from it
        // shows the saved first name under the title Profile.
        val intent = ProfileLauncher.create().forUser(profile, App.instance).fromView(null)
        val profileScreen = Robolectric.buildActivity(
            FragmentHostActivity::class.java, intent).setup().get()
        assertEquals("Ani", profileScreen.findViewById<EditText>(R.id.first_name).text.toString())
        assertEquals("Profile", profileScreen.title)
    }
}
