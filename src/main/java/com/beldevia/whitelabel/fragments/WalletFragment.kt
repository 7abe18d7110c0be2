/*
 * Shows the user's wallet on a Compose screen, turns the screen's buttons into navigation, and
 * lets the user apply a coupon code through a dialog. onCreate takes an activity-scoped view model
 * and registers the fragment as the membership adapter's listener. onCreateView hosts the screen,
 * which reads the balance, plan list and loading holders kept on that view model. onResume
 * requests the wallet. The observers set up in onActivityCreated copy each result into those
 * holders, react to coupon outcomes and report errors. The coupon dialog stores the entered code
 * on the view model so those observers can include it in tracking events.
 */
package com.beldevia.whitelabel.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.adapters.MembershipListAdapter
import com.beldevia.whitelabel.compose.WalletScreenView
import com.beldevia.whitelabel.databinding.FragmentWalletBinding
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.models.Currency
import com.beldevia.whitelabel.models.UserMembership
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.WalletFragmentViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WalletFragment : AppFragment(), MembershipListAdapter.Listener {

    /**
     * Runs when the instance is constructed, before onCreate, so the open event is tracked once
     * per fragment instance rather than once each time the wallet is shown.
     */
    init {
        app.analyticsService.onTrack("Open Wallet")
    }

    lateinit var binding: FragmentWalletBinding
    lateinit var viewModel: WalletFragmentViewModel
    lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Sends fragment_type "wallet" with the navigation; the payment methods screen gets the same
     * tag.
     */
    fun addCash() {
        val bundle = Bundle()
        bundle.putString("fragment_type", "wallet")
        navigate(AddToBalanceFragment::class.java, bundle)
    }

    fun openPaymentMethods() {
        val bundle = Bundle()
        bundle.putString("fragment_type", "wallet")
        navigate(PaymentMethodsFragment::class.java, bundle)
    }

    fun openMembership() {
        navigate(MembershipFragment::class.java)
    }

    /**
     * Navigates home first, then returns whatever the base implementation returns.
     */
    override fun onBackPressed(): Boolean {
        navigateHome()
        return super.onBackPressed()
    }

    fun addCoupon() {
        // Use AlertDialog.Builder

       val alertDialog = AlertDialog.Builder(requireContext())

        alertDialog.setTitle(com.beldevia.whitelabel.R.string.coupon_dialog_title)
        val input = EditText(context)
        val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        // These margins are raw pixels, not dp, so the visible inset changes with screen density.
        lp.marginStart = 30
        lp.marginEnd = 30
        input.layoutParams = lp
        alertDialog.setView(input)
        //icon
        alertDialog.setIcon(com.beldevia.whitelabel.R.drawable.icon_coupon)
        alertDialog.setPositiveButton(R.string.apply) { dialog, _ ->
            val promoStr = input.text.toString()
            // The code is stored before the request is made so the state and error observers can
            // put it in their tracking events. It stays set after the dialog closes.
            viewModel.coupon.set(promoStr)

            Toast.makeText(context, "Coupon Code: $promoStr", Toast.LENGTH_SHORT).show()
            app.hideSoftKeyboard()
            viewModel.userViewModel.couponsCode(promoStr)

            // This loading dialog is dismissed by the state observer or the error observer,
            // whichever fires.
            showLoadingDialog()
            dialog.dismiss()
        }
        alertDialog.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }
        alertDialog.show()
    }

    /////////////////////////////////////////////////////////////////////
    // ANDROID FRAGMENT INHERITED METHODS
    /////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = R.string.page_title_wallet

        // Scoping to the activity keeps the balance, plan list and coupon across fragment
        // recreation. The listener is cleared again in onDestroy so the adapter does not keep a
        // reference to a destroyed fragment.
        viewModel = ViewModelProvider(requireActivity())[WalletFragmentViewModel::class.java]
        viewModel.membershipListAdapter.setListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.membershipListAdapter.setListener(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWalletBinding.inflate(inflater)
        binding.viewModel = viewModel

        binding.walletComposeView.setContent {
            // remember caches the holder objects themselves; their current contents are read
            // through .value when WalletScreenView is called.
            val balance = remember { viewModel.balance }
            val membershipList = remember { viewModel.membershipList }
            val isLoading = remember { viewModel.isLoading }
            val modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()

            WalletScreenView(
                modifier = modifier,
                isLoading = isLoading.value,
                balance = balance.value,
                currency = app.userManager.profile.defaultFleet.currency ?: Currency(),
                userPlans = membershipList.value,
                rates = app.userManager.profile.defaultRates,
                primaryColor = Color(Util.getPrimaryColor()),
                onAddBalanceClicked = { addCash() },
                onRidePassesClicked = { openMembership() },
                onPaymentMethodsClicked = { openPaymentMethods() },
                onAddCouponCodeClicked = { addCoupon() },
                onPlanClicked = { membership -> onSelect(membership) }
            )
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // The work runs in the view model's scope, so pausing the fragment does not cancel it.
        // Every resume starts a new wallet request after a 500 ms wait.
        viewModel.viewModelScope.launch {
            // Set before the delay so the loading state covers the wait. The wallet or error
            // observer clears it.
            viewModel.isLoading.value = true;
            delay(500)
            viewModel.userViewModel.getUserWallet(context)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        App.instance.userManager.profile.defaultFleet

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed. A
        // null wallet only clears the loading flag and keeps the shown balance.
        viewModel.userViewModel.wallet.observe(viewLifecycleOwner) {
            if (it != null) {
                app.hideSoftKeyboard()
                viewModel.balance.value = StringUtils.convertPriceDoubleToString(it.balance, it.currency)

                // A null plan list leaves the previously shown memberships in place.
                if (it.userPlans != null) {
                    viewModel.membershipList.value = it.userPlans
                }
            }

            viewModel.isLoading.value = false
        }

        // Every state update clears loading and dismisses the dialog, including states that are
        // not coupon results. A balance coupon reloads the wallet so the new balance appears. A
        // plan coupon opens the memberships screen.
        viewModel.userViewModel.state.observe(viewLifecycleOwner) {
            viewModel.isLoading.value = false
            dismissLoadingDialog()

            if (it == States.STATE_COUPON_BALANCE) {
                app.analyticsService.onTrack("Coupon use", mapOf("success" to true, "title" to viewModel.coupon.get()))
                viewModel.userViewModel.getUserWallet(context)
            } else if (it == States.STATE_COUPON_PLAN) {
                app.analyticsService.onTrack("Coupon use", mapOf("success" to true, "title" to viewModel.coupon.get()))
                openMembership()
            }
        }

        // An error is tracked as a failed coupon use only while a code is entered. A null message
        // is shown as "Error".
        viewModel.userViewModel.errorMessages.observe(viewLifecycleOwner) {
            if (!viewModel.coupon.get().isNullOrEmpty())
                app.analyticsService.onTrack("Coupon use", mapOf("success" to false, "title" to viewModel.coupon.get()))
            viewModel.isLoading.value = false
            app.hideSoftKeyboard()
            dismissLoadingDialog()
            Util.showError(appActivity, it ?: "Error");
        }

    }

    /**
     * Passes the chosen membership as a Serializable under the key "MEMBERSHIP". The Compose
     * screen's onPlanClicked callback also calls this method.
     */
    override fun onSelect(item: UserMembership) {
        navigate(MembershipDetailsFragment::class.java, BundleBuilder().putSerializable("MEMBERSHIP", item).toBundle())
    }

    override fun onMoreClick(v: View, item: UserMembership) {
    }

    override fun onClick(item: UserMembership) {
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun changeBackgroundColorWhenClick(layout: RelativeLayout) {
        // Returning true on ACTION_DOWN is what lets the view receive the matching ACTION_UP. Down
        // tints the layout, and up clears the tint and passes the layout id to doAction. Any other
        // action returns false and leaves the background unchanged.
        layout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {

                run {
                    layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
                    doAction(layout.getId())
                }
                return@setOnTouchListener true
            } else if (event.action == MotionEvent.ACTION_DOWN) {
                layout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.pin_code_bg_color))
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
    }

    private fun doAction(id: Int) {
    }
}
