/*
 * Runs the wallet screens against the StandInServer. @Before signs the user in by loading user
 * data until the view model's state reaches 13. Each test then opens a fragment in
 * FragmentHostActivity through open(). It acts on views or Compose texts and checks what is shown,
 * the screen opened next and the server's wallet JSON. Expected prices go through StringUtils with
 * AMD, so they follow the app's own formatting. payOneThousand is shared by the top-up, card and
 * Google Pay tests: it chooses 1 000 and confirms the payment.
 */
package com.beldevia.whitelabel

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.beldevia.whitelabel.activities.AppActivity
import com.beldevia.whitelabel.activities.FragmentHostActivity
import com.beldevia.whitelabel.fragments.AddToBalanceFragment
import com.beldevia.whitelabel.fragments.BuyMembershipFragment
import com.beldevia.whitelabel.fragments.MembershipDetailsFragment
import com.beldevia.whitelabel.fragments.MembershipFragment
import com.beldevia.whitelabel.fragments.PaymentMethodsFragment
import com.beldevia.whitelabel.fragments.WalletFragment
import com.beldevia.whitelabel.fragments.WebViewFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.models.Currency
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.viewModels.UserViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule val standIn = StandIn()
    /**
     * The currency the expected prices are formatted with.
     */
    private val amd = Currency("051", "AMD", "֏")

    /**
     * A getter, so each read returns the first user's current wallet from the server.
     */
    private val wallet: JsonObject
        get() = standIn.server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("wallet")

    private fun price(amount: Double) = StringUtils.convertPriceDoubleToString(amount, amd)

    @Before fun signIn() {
        App.instance.userManager.setToken("anna-token")
        val user = UserViewModel()
        // Loads the user with the arguments as given; the test waits for state 13 below.
        user.getUserData(App.instance, null, null, true)
        awaitMain { user.state.value == 13 }
    }

    /** Lets the main looper's clock run as well, for Compose's frames and delays. */
    private fun awaitFrames(done: () -> Boolean) =
        awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * The wallet is a ComposeView inside the fragment; tests read and tap its texts.
     */
    private fun openWallet(): ComposeView = open(WalletFragment::class.java).findViewById(R.id.walletComposeView)

    private fun confirm() {
        // Waits for the confirmation and presses its positive button.
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Add to balance with the 1 000 amount chosen and paid for. */
    private fun payOneThousand(): FragmentHostActivity {
        // fragment_type is wallet, the same argument the card list is opened with.
        val host = open(AddToBalanceFragment::class.java, BundleBuilder().putString("fragment_type", "wallet").toBundle())
        val screen = host.screen<AddToBalanceFragment>()
        awaitFrames { "1 000" in screen.binding.amountsRecyclerView.texts() }
        // Pay stays disabled until an amount is chosen.
        assertFalse(screen.binding.btnPay.isEnabled)
        screen.binding.amountsRecyclerView.tap("1 000")
        assertTrue(screen.binding.btnPay.isEnabled)
        screen.binding.btnPay.performClick()
        // What follows the confirmation depends on the default payment method, which each test
        // checks.
        confirm()
        return host
    }

    // J25
    @Test fun walletShowsTheBalanceAndTakesCoupons() {
        val view = openWallet()
        // The wallet starts at 5000.
        awaitFrames { price(5000.0) in view.texts() }
        // The rate line is built from two formatted prices.
        assertTrue("${price(100.0)} to start, ${price(50.0)}/min" in view.texts())
        for (code in listOf("BALANCE10", "NOPE")) {
            view.tap("Add a coupon code")
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(code)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Only BALANCE10 changes the balance: 5000 → 6000.
            if (code == "BALANCE10") awaitFrames { price(6000.0) in view.texts() }
        }
        // NOPE's message appears on the host's overlay.
        awaitMain { "Coupon not found" in (view.context as FragmentHostActivity).overlayTexts() }
    }

    // J26
    @Test fun aChosenAmountIsChargedToTheCardOrAsksForAPaymentMethod() {
        val host = payOneThousand()
        // A card top-up returns to the wallet and raises the server balance from 5000 to 6000.
        assertEquals(WalletFragment::class.java.name, host.nextScreen().first)
        assertEquals(6000.0, wallet["balance"].asDouble, 0.0)

        // With no cards left, the next top-up shows Not set, and Pay leads to the card list with
        // add_balance.
        wallet.add("paymentMethods", JsonArray())
        val again = open(AddToBalanceFragment::class.java)
        awaitMain { again.findViewById<TextView>(R.id.card_number).text == "Not set" }
        again.findViewById<View>(R.id.btn_pay).performClick()
        val (next, args) = again.nextScreen()
        assertEquals(PaymentMethodsFragment::class.java.name, next)
        assertEquals("add_balance", args!!.getString("fragment_type"))
    }

    // J27
    @Test fun cardsAreListedAndTheChosenOneIsCharged() {
        val host = open(PaymentMethodsFragment::class.java, BundleBuilder().putString("fragment_type", "wallet").toBundle())
        val list = host.findViewById<RecyclerView>(R.id.payment_methods_list)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun marked(i: Int) = row(i).findViewById<View>(R.id.default_icon).visibility == View.VISIBLE
        // Two cards from the server, with the first marked as default.
        awaitFrames { list.childCount == 2 }
        assertEquals("VISA **** **** **** 4242", row(0).findViewById<TextView>(R.id.card_info_tv).text.toString())
        assertTrue(marked(0) && !marked(1))
        // No Google Pay row is shown here.
        assertEquals(View.GONE, host.findViewById<View>(R.id.google_pay_layout).visibility)

        // Clicking the second row makes it the default.
        row(1).performClick()
        awaitFrames { marked(1) && !marked(0) }
        val payment = payOneThousand()
        val (next, args) = payment.nextScreen()
        // With this card the payment goes through a web page: a URL under the server's pay/, after
        // a POST to /wallet/balance/page.
        assertEquals(WebViewFragment::class.java.name, next)
        assertTrue(args!!.getString("url")!!.startsWith(standIn.server.url() + "pay/"))
        assertTrue("POST /wallet/balance/page" in standIn.server.requests())
    }

    @Test fun googlePayNotReadyMakesNoPayment() {
        // With Google Pay as the default and not ready here, a payment record is created but not
        // paid.
        App.instance.userManager.setGooglePayDefault(true)
        payOneThousand()
        awaitMain { standIn.server.state().getAsJsonArray("payments").size() > 0 }
        // One more idle runs any callback queued after the record, before the balance is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5000.0, wallet["balance"].asDouble, 0.0)
        assertFalse(standIn.server.state().getAsJsonArray("payments")[0].asJsonObject["paid"].asBoolean)
    }

    // J28
    @Test fun aPassBoughtWithTheCardIsInTheWalletWithItsExpiry() {
        val screen = Robolectric.buildActivity(FragmentHostActivity::class.java,
            AppActivity.intentFor(App.instance, MembershipFragment::class.java, null)).setup()
        awaitFrames { screen.get().findViewById<RecyclerView>(R.id.memberships_recycler_view)?.adapter?.itemCount == 3 }
        // recreate rebuilds the activity, as after a rotation, and the three passes are awaited
        // again.
        val passes = screen.recreate().get() // as after a rotation: the passes are loaded again
        awaitFrames { passes.findViewById<RecyclerView>(R.id.memberships_recycler_view)?.adapter?.itemCount == 3 }
        val list = passes.findViewById<RecyclerView>(R.id.memberships_recycler_view)
        // Scrolled so the third row has a view holder before it is clicked.
        list.scrollToPosition(2)
        awaitFrames { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val (_, args) = passes.nextScreen()
        // The third pass has id p3.
        assertEquals("p3", args!!.getString("MEMBERSHIP_ID"))
        val buy = open(BuyMembershipFragment::class.java, args)
        awaitMain { buy.findViewById<TextView>(R.id.membership_name_tv).text == "Bike day" }
        buy.findViewById<View>(R.id.btn_pay).performClick()
        confirm()
        // Buying returns to the wallet.
        assertEquals(WalletFragment::class.java.name, buy.nextScreen().first)

        val view = openWallet()
        // The bought pass appears in the wallet under the fleet name.
        awaitFrames { "Beldevia Yerevan" in view.texts() }
        view.tap("Beldevia Yerevan")
        val (details, detailArgs) = (view.context as FragmentHostActivity).nextScreen()
        assertEquals(MembershipDetailsFragment::class.java.name, details)
        // The expiry is the server's ISO-8601 instant, formatted as dd.MM.yyyy h:mm a in the
        // default locale and time zone.
        val expiry = Date.from(Instant.parse(wallet.getAsJsonArray("userPlans")[0].asJsonObject["planExpiryDate"].asString))
        val shown = open(MembershipDetailsFragment::class.java, detailArgs)
        assertEquals("Valid until " + SimpleDateFormat("dd.MM.yyyy h:mm a").format(expiry),
            shown.findViewById<TextView>(R.id.expiration_date_tv).text.toString())
    }
}
