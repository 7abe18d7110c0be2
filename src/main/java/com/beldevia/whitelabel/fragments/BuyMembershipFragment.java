/*
 * Lets the user buy one membership plan. It loads the user's wallet, finds the plan whose id came
 * in the arguments, shows its details and the current payment method, and starts a purchase when
 * Pay is tapped. pay() asks for confirmation and then takes one of three routes: a stored card
 * through buyPlan, a gateway-15 card through getMercadoCCVUrl4Plan and a web view, or Google Pay
 * through a one-time payment. The Google Pay route runs in stages: buyPlanOneTime yields a client
 * secret, payWithGoogle opens the Google Pay sheet, and onActivityResult hands the result to
 * onGooglePayResult, which creates a Stripe payment method and confirms the PaymentIntent. The
 * fields mMembership, membershipAmount and clientSecret carry state between these callbacks, so
 * each stage relies on an earlier one having set them.
 */
package com.beldevia.whitelabel.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.GooglePayConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.core.States;
import com.beldevia.whitelabel.databinding.FragmentBuyMembershipBinding;
import com.beldevia.whitelabel.dialogs.MessageDialog;
import com.beldevia.whitelabel.helpers.BundleBuilder;
import com.beldevia.whitelabel.models.Currency;
import com.beldevia.whitelabel.models.Membership;
import com.beldevia.whitelabel.models.PaymentMethod;
import com.beldevia.whitelabel.util.FragmentUtilsKt;
import com.beldevia.whitelabel.util.StringUtils;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.viewModels.PaymentViewModel;
import com.beldevia.whitelabel.viewModels.UserViewModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyMembershipFragment extends AppFragment {

    /**
     * Request code given to AutoResolveHelper, so the Google Pay sheet's result comes back to
     * onActivityResult under this value.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 53;
    /**
     * Request code for the payment web view opened from the getMercadoRedirectUrl observer;
     * onActivityResult treats only RESULT_OK under this code as success.
     */
    public static final int ADD_TO_BALANCE_VIEW = 10333;
    /**
     * Always one above ADD_TO_BALANCE_VIEW, which makes it 10334.
     */
    public static final int BUY_MEMBERSHIP_VIEW = ADD_TO_BALANCE_VIEW + 1;
    private PaymentsClient paymentsClient;

    /**
     * Set by the wallet observer once a membership with a matching id arrives; pay() and the
     * one-time payment observer read it, so both expect the wallet to have loaded first.
     */
    Membership mMembership;
    private String membershipID;
    private UserViewModel viewModel;
    private PaymentViewModel paymentViewModel;

    Stripe mStripe;
    /**
     * Client secret of the one-time payment, stored by the getOnetimePaymentData observer and read
     * later in onGooglePayResult when the PaymentIntent is confirmed.
     */
    String clientSecret;

    FragmentBuyMembershipBinding binding;
    /**
     * Price captured when pay() takes the Google Pay route; it stays null until then.
     */
    private Double membershipAmount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            membershipID = getArguments().getString("MEMBERSHIP_ID");
            int membershipType = getArguments().getInt("MEMBERSHIP_TYPE");
            // Only types 10 and 5 set a title. Any other value, including the 0 that getInt
            // returns when the key is absent, leaves the name unchanged.
            switch (membershipType){
                case 10:
                    setName(R.string.bicycle);
                    break;
                case 5:
                    setName(R.string.scooter);
                    break;
            }
        }
        // The Stripe key and the Google Pay environment both come from the same stored
        // KEY_BASE_URL value, which is 4 when nothing is stored, so the two always change
        // together.
        PaymentConfiguration.init(
                requireActivity(),
                Util.Companion.getStripeKey(getApp().getStorage().getInt("KEY_BASE_URL", 4))
        );
        paymentsClient =
                Wallet.getPaymentsClient(
                        requireActivity(),
                        new Wallet.WalletOptions.Builder()
                                .setEnvironment(
                                        Util.Companion.getStripeEnvironment(getApp().getStorage().getInt("KEY_BASE_URL", 4))
                                )
                                .build());

        // This Stripe client serves confirmPayment; onGooglePayResult builds a fresh one from the
        // same key before it creates a payment method.
        mStripe =
                new Stripe(
                requireContext(),
                Util.Companion.getStripeKey(getApp().getStorage().getInt("KEY_BASE_URL", 4))
        );
        // The readiness check only ever reports failure: a JSON error while building the request,
        // or a failed task, shows a toast, and success does nothing.
        try {
            isReadyToPay();
        } catch (JSONException e) {
            Toast.makeText(getContext(), "google pay error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    private void isReadyToPay() throws JSONException {
        paymentsClient.isReadyToPay(createIsReadyToPayRequest()).addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Only the task's success is checked, not the Boolean it returns.
                        if (task.isSuccessful()) {
                            //noop
                        } else {
                            Toast.makeText(getContext(), "google pay error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Builds a Google Pay API 2.0 readiness request for card payments with PAN_ONLY or
     * CRYPTOGRAM_3DS on four networks; createPaymentDataRequest repeats the same card lists and
     * adds tokenization.
     */
    private IsReadyToPayRequest createIsReadyToPayRequest() throws JSONException {
        JSONArray allowedAuthMethods = new JSONArray();
        allowedAuthMethods.put("PAN_ONLY");
        allowedAuthMethods.put("CRYPTOGRAM_3DS");

        JSONArray allowedCardNetworks = new JSONArray();
        allowedCardNetworks.put("AMEX");
        allowedCardNetworks.put("DISCOVER");
        allowedCardNetworks.put("MASTERCARD");
        allowedCardNetworks.put("VISA");

        JSONObject cardPaymentMethod = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("allowedAuthMethods", allowedAuthMethods);
        params.put("allowedCardNetworks", allowedCardNetworks);

        cardPaymentMethod.put("type", "CARD");
        cardPaymentMethod.put("parameters", params);

        JSONArray allowedPaymentMethods = new JSONArray();
        allowedPaymentMethods.put(cardPaymentMethod);

        JSONObject isReadyToPayRequestJson = new JSONObject();
        isReadyToPayRequestJson.put("apiVersion", 2);
        isReadyToPayRequestJson.put("apiVersionMinor", 0);
        isReadyToPayRequestJson.put("allowedPaymentMethods", allowedPaymentMethods);

        return IsReadyToPayRequest.fromJson(isReadyToPayRequestJson.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentBuyMembershipBinding.inflate(inflater);

        binding.progressBarLayout.progressBar.getIndeterminateDrawable().setColorFilter(
                Util.Companion.getPrimaryColor(),
                PorterDuff.Mode.MULTIPLY
        );
        // The progress overlay stays up until the wallet observer finds the requested membership;
        // the no-match branch leaves it visible.
        binding.progressBarLayout.getRoot().setVisibility(View.VISIBLE);

        binding.btnPay.setOnClickListener(v -> pay());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.paymentLayout.setVisibility(View.VISIBLE);
        binding.membershipLayout.setCardBackgroundColor(requireContext().getResources().getColor(R.color.drawer_header_bg_color));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(UserViewModel.class);

        // Starts the wallet fetch; the result arrives later through getWallet(), which is observed
        // next.
        viewModel.getUserWallet(getContext());
        viewModel.getWallet().observe(getViewLifecycleOwner(), wallet -> {
            if (wallet != null && membershipID != null && wallet.getMemberships() != null) {
                // Checks every membership without stopping, so with repeated ids the last match
                // wins. mMembership is never cleared, so a match from an earlier wallet survives a
                // later wallet that lacks it.
                for (Membership membership : wallet.getMemberships()) {
                    if (membership.getId().equals(membershipID)) {
                        mMembership = membership;
                    }
                }
                if (mMembership == null) {
                    Toast.makeText(getContext(), "wrong membership id", Toast.LENGTH_SHORT).show();
                } else {
                    binding.membershipNameTv.setText(mMembership.getName());
                    binding.description1.setText(mMembership.getFeatureLine1());
                    binding.description2.setText(mMembership.getFeatureLine2());
                    binding.amountTv.setText(StringUtils.convertPriceDoubleToString(
                            mMembership.getPrice(),
                            mMembership.getCurrency()
                    ));
                    // The overlay is hidden only on this success path.
                    binding.progressBarLayout.getRoot().setVisibility(View.GONE);
                    String fleetName = "";
                    if(mMembership.getFleet() != null){
                        fleetName = mMembership.getFleet().getName();
                    }
                    binding.fleetNameTv.setText(fleetName);
                    if (mMembership.getDescription() != null) {
                        binding.description.setText(Html.fromHtml(mMembership.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                    }
                }
            }
        });

        // When Google Pay is the default it overrides any stored card: the card row is hidden, the
        // Google Pay icon is shown and the button reads Pay.
        viewModel.getCurrentPaymentMethod().observe(getViewLifecycleOwner(), card -> {

            if(App.Companion.getInstance().getUserManager().getIsGooglePayDefault()){
                binding.cardNumber.setVisibility(View.GONE);
                binding.btnPay.setText(getResources().getString(R.string.pay));
                binding.googlePayIcon.setVisibility(View.VISIBLE);
            }
            else {
                binding.cardNumber.setVisibility(View.VISIBLE);
                binding.googlePayIcon.setVisibility(View.GONE);
                if (card == null) {
                    binding.cardNumber.setText(getResources().getString(R.string.not_set));
                    binding.btnPay.setText(getResources().getString(R.string.add_payment_method));
                } else {
                    String cardNumberText;
                    if (card.getCardNumber() != null) {
                        // Shows at most the last 8 characters. For example "1234567890123456"
                        // becomes "* 90123456", a number of 8 characters or fewer is shown whole
                        // after the star, and a null number gives just "* ".
                        if (card.getCardNumber().length() > 8) {
                            cardNumberText = "* " + card.getCardNumber().substring(card.getCardNumber().length() - 8);
                        } else
                            cardNumberText = "* " + card.getCardNumber();
                    } else
                        cardNumberText = "* ";
                    binding.cardNumber.setText(cardNumberText);
                    binding.btnPay.setText(getResources().getString(R.string.pay));
                }
            }
        });
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {

        });

        viewModel.getErrorMessages().observe(getViewLifecycleOwner(), error -> {
            getApp().hideSoftKeyboard();
            dismissLoadingDialog();
            Util.Companion.showError(getAppActivity(), error, () -> null, 2500);
        });
        paymentViewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        // Every state change dismisses the loading dialog, but only STATE_ADDED navigates. The
        // target comes from OPEN_FROM: SCAN_SCREEN resets to the scanner, SINGLE_VEHICLE_DIALOG
        // goes back, and anything else, including a missing value, resets to the wallet.
        paymentViewModel.getState().observe(getViewLifecycleOwner(), s -> {
            dismissLoadingDialog();
            if (s == States.STATE_ADDED) {
                Toast.makeText(getContext(), "membership added", Toast.LENGTH_SHORT).show();
                if (getArgs().getString("OPEN_FROM", "").equals("SCAN_SCREEN")) {
                    navigateRoot(BarCodeScannerFragment.class);
                } else if(getArgs().getString("OPEN_FROM", "").equals("SINGLE_VEHICLE_DIALOG")) {
                    navigateBack();
                }  else {
                    navigateRoot(WalletFragment.class);
                }
            }
        });
        // Second stage of the Google Pay route. It keeps the client secret for onGooglePayResult
        // and opens Google Pay only when the price is at least four times the payment fee. With a
        // fee of 0.50 the price must be 2.00 or more, so a 1.50 plan gets the invalid-amount
        // dialog instead.
        paymentViewModel.getOnetimePaymentData().observe(getViewLifecycleOwner(), onetimePayment -> {
            try {
                this.clientSecret = onetimePayment.getClientSecret();
                double paymentFee = Double.parseDouble(
                        onetimePayment.getPayment().getFee()
                );
                Currency currency = mMembership.getCurrency();
                if (membershipAmount >= paymentFee * 4) {
                    payWithGoogle(membershipAmount, currency.getText(), onetimePayment.getClientSecret());
                } else {
                    FragmentUtilsKt.showInvalidAmountDialog(this, paymentFee, currency);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        paymentViewModel.getErrorMessages().observe(getViewLifecycleOwner(), error -> {
            dismissLoadingDialog();
            Util.Companion.showError(getAppActivity(), error, () -> null, 2500);
        });
        // A gateway-15 purchase finishes in a web view; its result returns to onActivityResult
        // under ADD_TO_BALANCE_VIEW.
        paymentViewModel.getMercadoRedirectUrl().observe(getViewLifecycleOwner(), (url) -> {
            dismissLoadingDialog();
            navigateForResult(
                    WebViewFragment.class,
                    new BundleBuilder()
                            .putString("name", getResources().getString(R.string.add_payment_method))
                            .putString("url", url)
                            .putBoolean("is_payment", true)
                            .toBundle(),
                    ADD_TO_BALANCE_VIEW
            );
        });
    }

    /**
     * Logs an analytics event built from the fragment arguments, then either asks for confirmation
     * and charges, or, with no payment method and Google Pay not the default, opens the payment
     * methods screen.
     */
    void pay() {
        Map<String, Object> map = new HashMap();
        map.put("title", getArgs().getString("MEMBERSHIP_TITLE"));
        map.put("price", getArgs().getDouble("MEMBERSHIP_PRICE"));
        map.put("fleet", getArgs().getString("MEMBERSHIP_FLEET"));
        map.put("id", getArgs().getString("MEMBERSHIP_ID"));
        map.put("type", getArgs().getInt("MEMBERSHIP_TYPE"));

        getApp().analyticsService.onTrack("Buy ride pass", map);

        // Read once here; the dialog callback uses this snapshot, not any value set later.
        PaymentMethod paymentMethod = viewModel.getCurrentPaymentMethod().getValue();
        // With Google Pay as the default, the purchase goes ahead even when no card is stored.
        if(App.Companion.getInstance().getUserManager().getIsGooglePayDefault() || paymentMethod != null) {
            String str = getString(
                    R.string.will_be_charged_plan,
                    StringUtils.convertPriceDoubleToString(
                            mMembership.getPrice(),
                            mMembership.getCurrency()
                    )
            );
            MessageDialog.create(
                    getContext(),
                    str,
                    R.string.text_continue,
                    R.string.action_cancel,
                    which -> {
                        // Only the positive button acts; cancel matches no case and does nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (!App.Companion.getInstance().getUserManager().getIsGooglePayDefault()) {
                                    // Gateway 15 goes through getMercadoCCVUrl4Plan, and the
                                    // redirect observer opens the returned URL in a web view. Any
                                    // other gateway buys directly with the stored method id, and
                                    // the loading dialog stays until the state observer dismisses
                                    // it.
                                    if (paymentMethod.getGateway() != 15) {
                                        showLoadingDialog();
                                        paymentViewModel.buyPlan(mMembership.getId(), paymentMethod.getId(), 0, false);
                                    } else {
                                        paymentViewModel.getMercadoCCVUrl4Plan(paymentMethod.getBindingID(), mMembership.getId());
                                    }
                                }
                                else {
                                    // Stored before the request so the one-time payment observer
                                    // can compare it with the fee when the client secret arrives.
                                    membershipAmount = mMembership.getPrice();
                                    paymentViewModel.buyPlanOneTime(mMembership.getId());
                                }
                        }
                    }).show(getFragmentManager());
        }
        else {
            // No usable payment method, so the user is sent to add one, with fragment_type set to
            // ride_pass_details.
            Bundle bundle = new Bundle();
            bundle.putString("fragment_type", "ride_pass_details");
            navigate(PaymentMethodsFragment.class, bundle);
        }
    }
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        switch (reqCode) {
            // Only a web view closed with RESULT_OK counts as paid.
            case ADD_TO_BALANCE_VIEW:
                if (resCode != Activity.RESULT_OK) break;
                Toast.makeText(getContext(), "balance added", Toast.LENGTH_SHORT).show();
                navigate(WalletFragment.class);
                break;
            // Result of the sheet opened by payWithGoogle; only RESULT_OK with non-null data goes
            // on to onGooglePayResult.
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            try {
                                onGooglePayResult(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user cancelled the payment attempt
                        Toast.makeText(getActivity(), "Google Pay CANCELED", Toast.LENGTH_SHORT ).show();
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        AutoResolveHelper.getStatusFromIntent(data);
                        Toast.makeText(getActivity(), "Google Pay ERROR", Toast.LENGTH_SHORT ).show();
                        break;
                    default:
                        // Do nothing.
                }
                break;
            case 50000:
                showLoadingDialog();
                Toast.makeText(getContext(), "membership added", Toast.LENGTH_SHORT).show();
                navigateRoot(WalletFragment.class);
                Toast.makeText(getContext(), "balance added", Toast.LENGTH_SHORT).show();
                navigate(WalletFragment.class);
                break;
        }
    }

    /**
     * Third stage of the Google Pay route. It turns the returned payment data into Stripe payment
     * method params, creates the method, then confirms the PaymentIntent with the stored
     * clientSecret and marks the method for off-session reuse. A null PaymentData ends the flow
     * without a message.
     */
    private void onGooglePayResult(Intent data) throws JSONException {
        PaymentData paymentData = PaymentData.getFromIntent(data);
        if (paymentData == null) return;

        PaymentMethodCreateParams createParams = PaymentMethodCreateParams.createFromGooglePay(new JSONObject(paymentData.toJson()));
        mStripe = new Stripe(
                requireContext(),
                Util.Companion.getStripeKey(getApp().getStorage().getInt("KEY_BASE_URL", 4))
        );
        mStripe.createPaymentMethod(createParams, new ApiResultCallback<com.stripe.android.model.PaymentMethod>() {
                @Override
                public void onSuccess(com.stripe.android.model.PaymentMethod result) {
                    Toast.makeText(getContext(), "payment methode created", Toast.LENGTH_SHORT).show();
                    ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams.createWithPaymentMethodId(result.id, clientSecret);
                    params.setSetupFutureUsage(ConfirmPaymentIntentParams.SetupFutureUsage.OffSession);
                    mStripe.confirmPayment(BuyMembershipFragment.this, params, null);
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(getContext(), "payment methode error", Toast.LENGTH_SHORT).show();
                }
        });
    }
    /**
     * Builds a Google Pay 2.0 payment request with a final total. The card method carries the
     * tokenization spec from GooglePayConfig, and the price uses Double's string form, so 9.99
     * becomes "9.99" and 10 becomes "10.0".
     */
    private PaymentDataRequest createPaymentDataRequest(Double price, String currencyCode, String clientSecret) throws JSONException {
        JSONObject tokenizationSpecification = new GooglePayConfig(getActivity()).getTokenizationSpecification();


        JSONObject cardPaymentMethod = new JSONObject()
                .put("type", "CARD")
                .put(
                        "parameters",
                        new JSONObject()
                                .put(
                                        "allowedAuthMethods",
                                        new JSONArray()
                                                .put("PAN_ONLY")
                                                .put("CRYPTOGRAM_3DS")
                                )
                                .put(
                                        "allowedCardNetworks",
                                        new JSONArray()
                                                .put("AMEX")
                                                .put("DISCOVER")
                                                .put("MASTERCARD")
                                                .put("VISA")
                                )
                )
                .put("tokenizationSpecification", tokenizationSpecification);
        JSONObject paymentDataRequest = new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod))
                .put(
                        "transactionInfo",
                        new JSONObject()
                                .put("totalPrice", price +"")
                                .put("totalPriceStatus", "FINAL")
                                .put("currencyCode", currencyCode)
                )
                .put("merchantInfo",
                        new JSONObject()
                                .put("merchantName", "EXAMPLE MERCHANT")
                );

            return PaymentDataRequest.fromJson(paymentDataRequest.toString());

    }
    /**
     * Starts loadPaymentData and lets AutoResolveHelper show the sheet; the outcome returns
     * through onActivityResult with LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    private void payWithGoogle(Double price, String currencyCode, String clientSecret) throws JSONException {
        AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(createPaymentDataRequest(price, currencyCode, clientSecret)),
                    requireActivity(),
                    LOAD_PAYMENT_DATA_REQUEST_CODE
            );
    }
    /**
     * Confirms a PaymentIntent with an existing payment method id using the fragment-level Stripe
     * client; unlike onGooglePayResult, it sets no future usage.
     */
    private void confirmPayment(String clientSecret, String id) {
        ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams.createWithPaymentMethodId(id, clientSecret);
        mStripe.confirmPayment(
                BuyMembershipFragment.this,
                params
        );
    }
}
