/*
 * Lets the user choose a balance top-up amount and pay for it with a saved card or with Google Pay
 * through Stripe. onCreate sets up Stripe and the Google Pay client. onActivityCreated wires the
 * observers that fill the amount list, react to payment states and drive each payment route. The
 * Google Pay route runs in order: pay() stores balanceAmount and requests a one-time payment, the
 * onetimePaymentData observer stores clientSecret and opens the Google Pay sheet, and
 * onActivityResult hands the result to onGooglePayResult, which confirms the Stripe PaymentIntent.
 * selectedItem, balanceAmount and clientSecret are the state shared between these steps.
 */
package com.beldevia.whitelabel.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.stripe.android.ApiResultCallback
import com.stripe.android.GooglePayConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethodCreateParams
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.databinding.FragmentAddToBalanceBinding
import com.beldevia.whitelabel.dialogs.MessageDialog
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.listeners.OnSelectListener
import com.beldevia.whitelabel.models.AmountForBalance
import com.beldevia.whitelabel.models.OnetimePayment
import com.beldevia.whitelabel.models.PaymentMethod
import com.beldevia.whitelabel.util.showInvalidAmountDialog
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.PaymentViewModel
import com.beldevia.whitelabel.viewModels.UserViewModel
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnSelectListener so list rows report the chosen index through onSelect. Position -1
 * means nothing is chosen and keeps the pay button disabled.
 */
class AddToBalanceFragment : AppFragment(), OnSelectListener {
    /**
     * Request code passed to navigateForResult for the WebViewFragment redirect. onActivityResult
     * treats RESULT_OK with this code as a completed top-up.
     */
    val ADD_TO_BALANCE_VIEW = 10333
    /**
     * Price of the chosen item, set in pay() only on the Google Pay route and before
     * buyBalanceOneTime. The onetimePaymentData observer dereferences it to check the fee and to
     * set the Google Pay total.
     */
    private var balanceAmount: Double? = null
    lateinit var binding: FragmentAddToBalanceBinding
    lateinit var viewModel: UserViewModel
    lateinit var paymentViewModel: PaymentViewModel
    lateinit var paymentsClient: PaymentsClient
    /**
     * Request code for the Google Pay sheet opened through AutoResolveHelper. onActivityResult
     * matches on it.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 53
    private var mOneTimePayment: OnetimePayment? = null
    lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Assigned only by the onetimePaymentData observer and read in onGooglePayResult. Reading it
     * before that observer has run throws UninitializedPropertyAccessException.
     */
    lateinit var clientSecret: String
    lateinit var mStripe: Stripe
    /**
     * Amount row chosen in the Compose list. The row callback sets it before onSelect runs, and
     * pay() and the fee check read it.
     */
    var selectedItem: AmountForBalance? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = R.string.add_to_balance
        // The Stripe publishable key, the Wallet environment and mStripe are all derived from the
        // same stored KEY_BASE_URL value, default 4, so they always stay paired.
        PaymentConfiguration.init( requireActivity(), Util.getStripeKey(getApp().storage.getInt("KEY_BASE_URL", 4)))

        paymentsClient = Wallet.getPaymentsClient( requireActivity(), Wallet.WalletOptions.Builder()
            .setEnvironment(Util.getStripeEnvironment(getApp().storage.getInt("KEY_BASE_URL", 4))).build())

        mStripe = Stripe(requireContext(), Util.getStripeKey(getApp().storage.getInt("KEY_BASE_URL", 4)))

        // Building the readiness request can throw JSONException. Catching it here shows a toast
        // instead of letting onCreate fail.
        try {
            isReadyToPay()
        } catch (e: JSONException) {
            Toast.makeText(
                context,
                "google pay error",
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        }
    }

    private fun isReadyToPay() {
        // Only a failed task gives feedback. A successful check, whether it answers true or false,
        // leaves the UI unchanged.
        val task = paymentsClient.isReadyToPay(createIsReadyToPayRequest())
        task.addOnCompleteListener { task: Task<Boolean?> ->
            if (!task.isSuccessful) {
                Toast.makeText(
                    context,
                    "google pay error",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Builds a Google Pay API 2.0 readiness request with a single CARD method. It allows PAN_ONLY
     * and CRYPTOGRAM_3DS on four card networks, the same card parameters that
     * createPaymentDataRequest repeats.
     */
    private fun createIsReadyToPayRequest(): IsReadyToPayRequest {
        val allowedAuthMethods = JSONArray()
        allowedAuthMethods.put("PAN_ONLY")
        allowedAuthMethods.put("CRYPTOGRAM_3DS")

        val allowedCardNetworks = JSONArray()
        allowedCardNetworks.put("AMEX")
        allowedCardNetworks.put("DISCOVER")
        allowedCardNetworks.put("MASTERCARD")
        allowedCardNetworks.put("VISA")

        val cardPaymentMethod = JSONObject()
        cardPaymentMethod.put("allowedAuthMethods", allowedAuthMethods)
        cardPaymentMethod.put("allowedCardNetworks", allowedCardNetworks)

        val baseCardPaymentMethod = JSONObject()
        baseCardPaymentMethod.put("type", "CARD")
        baseCardPaymentMethod.put("parameters", cardPaymentMethod)

        val allowedPaymentMethods = JSONArray()
        allowedPaymentMethods.put(baseCardPaymentMethod)

        val isReadyToPayRequestJson = JSONObject()
        isReadyToPayRequestJson.put("apiVersion", 2)
        isReadyToPayRequestJson.put("apiVersionMinor", 0)
        isReadyToPayRequestJson.put("allowedPaymentMethods", allowedPaymentMethods)

        return IsReadyToPayRequest.fromJson(isReadyToPayRequestJson.toString())
    }

    /**
     * Builds the request for the Google Pay sheet. It uses the readiness card parameters plus
     * Stripe's tokenization specification, so the returned token can become a Stripe PaymentMethod
     * in onGooglePayResult.
     */
    private fun createPaymentDataRequest(
        amount: Double?,
        currency: String?,
        clientSecret: String?
    ): PaymentDataRequest {
        // GooglePayConfig reads the publishable key registered by PaymentConfiguration.init, so
        // this call depends on onCreate having run first.
        val tokenizationSpecification = GooglePayConfig(requireActivity()).tokenizationSpecification;

        // totalPrice is the Double's string form, so an amount of 25.0 is sent as "25.0".
        // totalPriceStatus FINAL marks the total as fixed.
        return PaymentDataRequest.fromJson(
            JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
                .put(
                    "allowedPaymentMethods",
                    JSONArray().put(
                        JSONObject()
                            .put("type", "CARD")
                            .put(
                                "parameters",
                                JSONObject()
                                    .put(
                                        "allowedAuthMethods", JSONArray()
                                            .put("PAN_ONLY")
                                            .put("CRYPTOGRAM_3DS")
                                    )
                                    .put(
                                        "allowedCardNetworks",
                                        JSONArray()
                                            .put("AMEX")
                                            .put("DISCOVER")
                                            .put("MASTERCARD")
                                            .put("VISA")
                                    )

                            )
                            .put("tokenizationSpecification", tokenizationSpecification)

                    )
                )
                .put(
                    "transactionInfo", JSONObject()
                        .put("totalPrice", "$amount")
                        .put("totalPriceStatus", "FINAL")
                        .put("currencyCode", currency)
                )
                .put(
                    "merchantInfo", JSONObject()
                        .put("merchantName", "BELDEVIA")
                )
                .toString()
        )

    }

    /**
     * Opens the Google Pay sheet. AutoResolveHelper returns the outcome through onActivityResult
     * with LOAD_PAYMENT_DATA_REQUEST_CODE, not as a return value.
     */
    private fun payWithGoogle(amount: Double?, currency: String?, clientSecret: String?) {
        AutoResolveHelper.resolveTask(
            paymentsClient.loadPaymentData(createPaymentDataRequest(amount, currency, clientSecret)),
            requireActivity(), LOAD_PAYMENT_DATA_REQUEST_CODE
        )
    }

    /**
     * This overload does not open the sheet. It only asks paymentViewModel for a one-time payment
     * for the balance id, and the sheet opens later from the onetimePaymentData observer.
     */
    private fun payWithGoogle(balanceId: String) {

        paymentViewModel.buyBalanceOneTime(balanceId)
    }

    /**
     * Confirms the PaymentIntent identified by clientSecret with an existing Stripe payment method
     * id, using this fragment as the host.
     */
    private fun confirmPayment(clientSecret: String, paymentMethodId: String) {
        mStripe.confirmPayment(
            this,
            ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentMethodId, clientSecret)
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAddToBalanceBinding.inflate(inflater)
        // The button starts disabled. onSelect enables it once a row is chosen.
        binding.btnPay.isEnabled = false
        setClickListenerts()
        return binding.root
    }

    private fun setClickListenerts() {
        binding.infoIcon.setOnClickListener { info() }
        binding.btnPay.setOnClickListener { pay() }
    }

    /**
     * Shows the auto-reload explanation. When reload is on, the message includes the reload time,
     * so a fleet reloadTime of 30 shows 30.
     */
    fun info() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.autoreloadInfoTitle)
        // A missing or zero reload time falls back to 15
        val min = if (App.instance.userManager.profile.isReload)
            ((App.instance.userManager.profile.defaultFleet?.reloadTime ?: 0).takeIf { it != 0 } ?: 15).toString()  else ""

        val message =
            if (App.instance.userManager.profile.isReload)
                requireActivity().getString(R.string.autoreloadInfo, min)
            else
                requireActivity().getString(R.string.autoreloadInfoDisabled)

        builder.setMessage(
            message
        )
        builder.setPositiveButton(R.string.ok, null)
        builder.create().show()
    }

    /**
     * With neither Google Pay as default nor a current card, the user is sent to
     * PaymentMethodsFragment instead. Otherwise an item must be selected and location services
     * enabled before the confirmation dialog appears.
     */
    fun pay() {
        // Tracked before any check, so a tap with nothing selected is sent with a null id.
        getApp().analyticsService.onTrack("Buy balance", mapOf("id" to selectedItem?.id))
        val card: PaymentMethod? = viewModel.currentPaymentMethod.value
        if (App.instance.userManager.isGooglePayDefault || card != null) {
            if (selectedItem == null)
                Util.showError(appActivity, "select item", {})
            else {
                if (Util.isLocationServicesAvailable(requireContext())) {
                    val message =
                        if(selectedItem!!.price != -1.0) {
                            getString(R.string.will_be_charged_plan, StringUtils.convertPriceDoubleToString(selectedItem!!.price, selectedItem!!.currency))
                        } else getString(R.string.will_be_charged)
                    MessageDialog.create(
                        context, message,
                        R.string.text_continue,
                        R.string.action_cancel
                    ) { which: Int ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // On the card route, a card with gateway 15 fetches a redirect URL
                            // that the mercadoRedirectUrl observer opens. Other cards buy directly
                            // behind a loading dialog, which the state or error observers dismiss.
                            if(!App.instance.userManager.isGooglePayDefault) {
                                if (card?.gateway == 15) {
                                    paymentViewModel.getMercadoCCVUrl4Balance(card.bindingID, selectedItem!!.id)
                                }
                                else {
                                    showLoadingDialog()
                                    paymentViewModel.buyBalance(selectedItem!!.id, card?.id)
                                }
                            } else{
                                // balanceAmount must be set before the one-time request, because
                                // the onetimePaymentData observer dereferences it with !!.
                                balanceAmount = selectedItem!!.price
                                payWithGoogle(selectedItem!!.id)
                            }
                        }
                    }.show(fragmentManager)
                } else
                    Util.showError(
                        appActivity,
                        resources.getString(R.string.your_location_is_disabled),
                        {}
                    )
            }

        } else {
            val arguments = Bundle()
            // PaymentMethodsFragment receives "add_balance" as fragment_type when no card and no
            // Google Pay default are available.
            arguments.putString("fragment_type", "add_balance")
            navigate(PaymentMethodsFragment::class.java, arguments)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Calling onSelect with -1 skips the wallet lookup. This matters because viewModel is only
        // assigned later, in onActivityCreated.
        onSelect(-1)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both ViewModels are scoped to this fragment. getUserWallet starts the load that feeds
        // the wallet observer below.
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        viewModel.getUserWallet(context)

        // When Google Pay is the default, the card row is hidden whatever the card is. Otherwise a
        // null card changes the button text to add a payment method, which matches pay()
        // navigating to PaymentMethodsFragment in that case.
        viewModel.currentPaymentMethod.observe(viewLifecycleOwner) { paymentMethod ->
            if(App.instance.userManager.isGooglePayDefault){
                binding.cardNumber.visibility = View.GONE
                binding.btnPay.text = resources.getString(R.string.pay)
                binding.balanceTv.setTextColor(Util.primaryColor)
                binding.btnPay.setBackground(Util.primaryColor)
                binding.googlePayIcon.visibility = View.VISIBLE
            }
            else {
                binding.cardNumber.visibility = View.VISIBLE
                binding.googlePayIcon.visibility = View.GONE
                if (paymentMethod == null) {
                    binding.cardNumber.text = resources.getString(R.string.not_set)
                    binding.btnPay.text = resources.getString(R.string.add_payment_method)
                    binding.autopayLayout.visibility = View.GONE
                } else {
                    binding.cardNumber.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                    // Shows the last eight characters of the card number, so "4242424242424242"
                    // becomes "* 42424242". Shorter numbers are shown whole, and a null number
                    // gives "* ".
                    binding.cardNumber.text = "* ${paymentMethod.cardNumber?.let { if (paymentMethod.cardNumber.length > 8) paymentMethod.cardNumber.substring(paymentMethod.cardNumber.length-8) else paymentMethod.cardNumber } ?: ""}"
                    binding.btnPay.text = resources.getString(R.string.pay)
                    binding.balanceTv.setTextColor(Util.primaryColor)
                    binding.btnPay.setBackground(Util.primaryColor)
                    binding.autopayLayout.visibility = View.VISIBLE
                }
            }
        }

        viewModel.wallet.observe(viewLifecycleOwner) { wallet ->
            if (wallet != null) {
                getApp().hideSoftKeyboard()
                sendAnalytics(wallet)
                // The Compose content is rebuilt each time a non-null wallet arrives. The rows
                // read balances from viewModel.wallet.value, not from the wallet argument.
                binding.amountsRecyclerView.setContent {
                    val listState = rememberLazyListState()
                    // The selection key is remembered for this composition and shared by every
                    // BalanceAmountItem row, so the rows can tell which one is chosen.
                    val selectedKey = remember { mutableStateOf("") }

                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 50.dp)
                    ) {
                        // A missing wallet or balance list yields zero rows.
                        val size = viewModel.wallet.value?.balances?.size?:0
                        items(size) {index ->
                            val item = viewModel.wallet.value?.balances?.get(index)
                            // The callback sets selectedItem before onSelect, so pay() already
                            // sees the item once the button becomes enabled.
                            BalanceAmountItem(listState, item, selectedKey){
                                selectedItem = it
                                onSelect(index)
                            }
                        }
                    }
                }


                // Balance, minimum and maximum are all formatted with the wallet's currency.
                binding.balanceTv.text = (StringUtils.convertPriceDoubleToString(wallet.balance, wallet.currency))
                binding.minBalanceTv.text = getString(R.string.min_balance, (StringUtils.convertPriceDoubleToString(wallet.balanceMinAmount, wallet.currency)))
                binding.maxBalanceTv.text = getString(R.string.max_balance, (StringUtils.convertPriceDoubleToString(wallet.balanceMaxAmount, wallet.currency)))
            }
        }

        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state!!) {
            }
        }

        // Errors close the keyboard and any loading dialog. A null message is shown as "Error".
        viewModel.errorMessages.observe(viewLifecycleOwner){
            getApp().hideSoftKeyboard()
            dismissLoadingDialog()
            Util.showError(appActivity, it?:"Error", {})
        }

        paymentViewModel = ViewModelProviders.of(this).get(PaymentViewModel::class.java)
        // Every state dismisses the loading dialog first. STATE_BALANCE_ADDED moves to
        // WalletFragment, and STATE_RELOAD_CHANGE refreshes user data through the location lookup.
        paymentViewModel.state.observe(viewLifecycleOwner) { state ->
            dismissLoadingDialog()
            when (state) {
                States.STATE_BALANCE_ADDED -> {
                    Toast.makeText(context, "balance added", Toast.LENGTH_SHORT).show()
                    navigate(WalletFragment::class.java)
                }

                States.STATE_RELOAD_CHANGE -> {
                    getUserData()
                }
            }
        }

        // This is the second step of the Google Pay route. It stores the client secret for
        // onGooglePayResult, then opens the sheet only when the amount passes the fee check.
        paymentViewModel.onetimePaymentData.observe(viewLifecycleOwner) { onetimePayment ->
            try {
                clientSecret = onetimePayment.clientSecret
                mOneTimePayment = onetimePayment
                val payment = mOneTimePayment!!.payment
                // For a fee of "2.5" the threshold is 10.0, so a balanceAmount of 10.0 opens
                // Google Pay while 8.0 shows showInvalidAmountDialog.
                val fee = payment.fee.toDouble()
                // The currency comes from the selected item, not from the payment response. A
                // missing currency sends an empty currency code.
                val currency = selectedItem?.currency
                // The amount has to be at least four times the fee
                if(balanceAmount!! >= (4*fee)) {
                    payWithGoogle(
                        balanceAmount,
                        currency?.text ?: "",
                        onetimePayment.clientSecret
                    )
                } else
                    showInvalidAmountDialog(fee, currency)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // A payment error closes the loading dialog opened by pay() or by the reload toggle.
        paymentViewModel.errorMessages.observe(viewLifecycleOwner){
            dismissLoadingDialog()
            Util.showError(appActivity, it?:"Error", {})
        }

        // The checkbox is set before its listener is attached, so this initial value does not
        // trigger changeReload.
        binding.autoReloadSelectBox.isChecked = App.instance.userManager.profile.isReload

        // Each toggle tracks analytics, shows loading and calls changeReload. The resulting
        // STATE_RELOAD_CHANGE then triggers getUserData.
        binding.autoReloadSelectBox.setOnCheckedChangeListener { _, isChecked ->
            getApp().analyticsService.onTrack("Switched auto-reload", mapOf("is_auto_reload_on" to isChecked))
            getApp().analyticsService.setUserData(mapOf("is_auto_reload_on" to isChecked))
            showLoadingDialog()
            paymentViewModel.changeReload()
        }

        // getUserData uses this client to read the last known location.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(appActivity)

        // Uses the same fallback as info(), but sets the title even when reload is off.
        val min = ((App.instance.userManager.profile.defaultFleet?.reloadTime ?: 0).takeIf { it != 0 } ?: 15).toString()
        binding.autoreloadTitle.text = requireActivity().getString(R.string.autoReload,min)

        // Opens the redirect URL in WebViewFragment with ADD_TO_BALANCE_VIEW as the request code.
        // onActivityResult counts its RESULT_OK as a completed top-up.
        paymentViewModel.mercadoRedirectUrl.observe(viewLifecycleOwner) { url: String ->
            dismissLoadingDialog()
            navigateForResult(
                WebViewFragment::class.java,
                BundleBuilder()
                    .putString("name", resources.getString(R.string.add_payment_method))
                    .putString("url", url).putBoolean("is_payment", true)
                    .toBundle(), ADD_TO_BALANCE_VIEW
            )
        }
    }

    /**
     * Runs each time a non-null wallet arrives, so a reloaded wallet sends the event again.
     * payment_method is the network of the first default method, or null if there is none.
     */
    private fun sendAnalytics(wallet: com.beldevia.whitelabel.models.Wallet) {
        getApp().analyticsService.apply {
            onTrack("Open Add Balance", mapOf(
                "currency" to wallet.currency?.text,
                "current_balance" to wallet.balance,
                "is_auto_reload_on" to getApp().userManager.profile.isAutoRenew,
                "source" to args.getString("fragment_type"),
                "payment_method" to wallet.paymentMethods.firstOrNull { it.isDefault }?.network
            ))
        }
        getApp().analyticsService.setUserData(mapOf(
            "isAutoReloadOn" to getApp().userManager.profile.isAutoRenew
        ))
    }

    /**
     * Runs only when location permission is granted. The last known location, which can be null,
     * is passed to getUserDataResult.
     */
    private fun getUserData() {
        appActivity.promptLocationPermissions { success, _ ->
            if (success == true) {
                fusedLocationClient.lastLocation.addOnSuccessListener(
                    appActivity
                ) { location: Location? ->
                    getUserDataResult(location)
                }
            }
        }
    }

    /**
     * Results come from three places: the Google Pay sheet, request code 50000, and the
     * WebViewFragment redirect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the result came from the load PaymentData Activity
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK ->
                    if (data != null)
                        try {
                            onGooglePayResult(data)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                Activity.RESULT_CANCELED ->
                    Toast.makeText(activity, "Google Pay CANCELED", Toast.LENGTH_SHORT).show()

                AutoResolveHelper.RESULT_ERROR -> {
                    AutoResolveHelper.getStatusFromIntent(data)
                    Toast.makeText(activity, "Google Pay ERROR", Toast.LENGTH_SHORT).show()
                }

            }
        }
        else if (requestCode == 50000) {
            showLoadingDialog()
            Toast.makeText(context, "balance added", Toast.LENGTH_SHORT).show()
            navigateRoot(WalletFragment::class.java)
            Toast.makeText(context, "balance added", Toast.LENGTH_SHORT).show()
            navigate(WalletFragment::class.java)

        } else if (requestCode == ADD_TO_BALANCE_VIEW && resultCode == Activity.RESULT_OK) {
            Toast.makeText(context, "balance added", Toast.LENGTH_SHORT).show()
            navigate(WalletFragment::class.java)

        }
    }

    /**
     * This is the last step of Google Pay. Missing PaymentData ends quietly. Otherwise the Google
     * Pay JSON becomes a Stripe PaymentMethod, which confirms the PaymentIntent with the
     * clientSecret stored by the onetimePaymentData observer, and then user data is refreshed.
     */
    private fun onGooglePayResult(data: Intent) {
        val paymentData: PaymentData = PaymentData.getFromIntent(data) ?: return
        val params: PaymentMethodCreateParams =
            PaymentMethodCreateParams.createFromGooglePay(JSONObject(paymentData.toJson()))

        mStripe.createPaymentMethod(params, callback = object: ApiResultCallback<com.stripe.android.model.PaymentMethod> {
            override fun onSuccess(result: com.stripe.android.model.PaymentMethod) {
                Toast.makeText(context, "Payment success", Toast.LENGTH_SHORT).show()
                // Confirmation needs the payment method id and the clientSecret from the one-time
                // payment. The !! assumes Stripe returned an id.
                mStripe.confirmPayment(this@AddToBalanceFragment, ConfirmPaymentIntentParams.createWithPaymentMethodId(result.id!!, clientSecret), null)
                // The refresh runs in viewModelScope, so it is cancelled only when the ViewModel
                // is cleared, not when the view is destroyed.
                viewModel.viewModelScope.launch {
                    viewModel.getUserData(context, null, null, true)
                }
            }

            override fun onError(e: Exception) {
                // Only a toast is shown on failure. Nothing is confirmed and user data is not
                // refreshed.
                Toast.makeText(context, "payment methode error", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Real rows are tracked by their index into wallet.balances. The -1 sent from onViewCreated
     * only updates the button.
     */
    override fun onSelect(position: Int) {
        if (position != -1) {
            val balance: AmountForBalance? = viewModel.wallet.value?.balances?.get(position)
            getApp().analyticsService.onTrack("Balance selection", mapOf(
                "id" to balance?.id,
                "title" to balance?.name,
                "price" to balance?.price,
                "fleet" to balance?.fleet?.name,
            ))
        }
        // The button is enabled exactly when a row index is given, for example 0 enables it and -1
        // disables it.
        binding.btnPay.isEnabled = position != -1
    }
}
