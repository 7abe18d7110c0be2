/*
 * Drives UserViewModel, RegistrationViewModel and RideViewModel against the server held by the
 * StandIn rule, and waits on their LiveData with awaitMain. Each test seeds or reads the server's
 * JSON state, so it checks both what the view model reports and what the server stored.
 */
package com.beldevia.whitelabel

import androidx.test.core.app.ApplicationProvider
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.viewModels.RegistrationViewModel
import com.beldevia.whitelabel.viewModels.RideViewModel
import com.beldevia.whitelabel.viewModels.UserViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The core layer through the real view models and web client against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @get:Rule
    val standIn = StandIn()

    @Test
    fun versionCheckContinuesOffersOrForcesTheUpdate() {
        // With minimum 100 and latest 120, the test expects state 3 at version 120, 5 at 110 and 4
        // at 50.
        standIn.server.state().addProperty("minimumVersion", 100)
        standIn.server.state().addProperty("latestVersion", 120)
        for ((version, state) in listOf(120 to 3, 110 to 5, 50 to 4)) {
            // A new view model for each version, so awaitMain cannot see the previous version's
            // state.
            val viewModel = UserViewModel()
            viewModel.checkVersion(version, "1.0")
            awaitMain { viewModel.state.value != null }
            assertEquals("version $version", state, viewModel.state.value)
        }
    }

    @Test
    fun confirmingTheCodeStoresTheUserAndToken() {
        val phone = "+37499123456"
        val viewModel = RegistrationViewModel()
        viewModel.signInUser(phone)
        awaitMain { viewModel.state.value == 1 }

        // Sends "0000" unless that happens to be the real code, and then "1111", so the code is
        // always wrong.
        viewModel.confirmCode("0000".takeIf { it != standIn.server.codeFor(phone) } ?: "1111", phone)
        awaitMain { viewModel.errorMessages.value != null }
        assertEquals("Wrong verification code", viewModel.errorMessages.value)

        viewModel.confirmCode(standIn.server.codeFor(phone), phone)
        awaitMain { viewModel.state.value == 2 }
        val userManager = App.instance.userManager
        // The tokens object maps each token to a user id; the one pointing at the signed-in
        // profile is the token just issued.
        val token = standIn.server.state().getAsJsonObject("tokens").entrySet().first { it.value.asString == userManager.profile.id }.key
        // The stored token has the "beldevia <token>" form.
        assertEquals("beldevia <$token>", userManager.token)
        assertEquals(phone, userManager.profile.phoneNumber)
    }

    @Test
    fun startRideWithAKnownCodeStartsItAndAnUnknownOneFails() {
        // Starts from a stored token rather than the code flow above.
        App.instance.userManager.setToken("anna-token")
        val context = ApplicationProvider.getApplicationContext<App>()
        val viewModel = RideViewModel()
        viewModel.startRide(context, "1001", listOf(40.18, 44.51), false, RideType.SINGLE_RIDE)
        awaitMain { viewModel.state.value != null }
        assertEquals(1, viewModel.state.value)
        assertEquals("1001", App.instance.userManager.ride.vehicle?.vehicleCode)

        // An unknown code fails with the server's message even without a location.
        viewModel.startRide(context, "9999", null, true, RideType.SINGLE_RIDE)
        awaitMain { viewModel.errorMessages.value != null }
        assertEquals("Vehicle not found", viewModel.errorMessages.value)
    }
}
