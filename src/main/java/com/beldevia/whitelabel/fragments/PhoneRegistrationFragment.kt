/*
 * Runs the phone-number step of sign-up: the user picks a country, types a number, ticks the terms
 * box and asks for a code by SMS or by call. onCreateView preselects the device's country, wires
 * the spinner, text and checkbox listeners to updateRegisterButton, builds the tappable terms text
 * and decides which verify buttons show. onActivityCreated observes the fragment-scoped
 * RegistrationViewModel, whose states open ConfirmCodeFragment and whose errors open a dialog. The
 * click handlers call mViewModel, which is only assigned in onActivityCreated, so they depend on
 * that having run first.
 */
package com.beldevia.whitelabel.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.adapters.CountryAdapter
import com.beldevia.whitelabel.data.VerificationOption
import com.beldevia.whitelabel.databinding.FragmentPhoneRegistrationBinding
import com.beldevia.whitelabel.listeners.DialogActionListener
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.PhoneRegistrationViewModel
import com.beldevia.whitelabel.viewModels.RegistrationViewModel
import java.io.IOException

class PhoneRegistrationFragment : AppFragment() {

    lateinit var binding: FragmentPhoneRegistrationBinding

    private lateinit var mCountryAdapter: CountryAdapter

    /**
     * Set only by the text watcher; the verify calls read the field text directly instead.
     */
    private lateinit var mPhoneNumber: String
    /**
     * Dialling code without "+", set from the spinner selection or from the device-country match
     * below.
     */
    private lateinit var mCountryCode: String

    /**
     * Default ISO code for populateData's spinner selection, replaced when the device country is
     * found in R.array.country_codes.
     */
    private var mCountryISOCode = "US"

    /**
     * The code reads both arrays with the same index, so country_codes and phone_code must stay in
     * the same order.
     */
    private lateinit var mCountryISOCodes: List<String>
    private lateinit var mCountryCodes: List<String>

    /**
     * Scoped to this fragment and used for the verification requests; viewModel below is scoped to
     * the activity.
     */
    private lateinit var mViewModel: RegistrationViewModel
    private lateinit var viewModel: PhoneRegistrationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the mode on the activity's window, so it stays in effect after this fragment
        // leaves.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        app.logContentView("registration")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPhoneRegistrationBinding.inflate(inflater)
        viewModel = ViewModelProvider(requireActivity()).get(PhoneRegistrationViewModel::class.java)

        binding.btnVerifyCall.visibility = View.GONE

        // Get country code
        var code: String? = null
        // On IOException code stays null, so no country is matched and mCountryISOCode keeps its
        // default.
        try {
            code = Util.getCurrentCountryCode(context)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        var position = -1

        mCountryISOCodes = ArrayList(listOf(*resources.getStringArray(R.array.country_codes)))
        if (code != null) {
            // The loop does not break, so with duplicate entries the last matching index wins.
            for (i in mCountryISOCodes.indices) {
                if (mCountryISOCodes[i] == code) {
                    position = i
                    mCountryISOCode = code
                }
            }
        }

        mCountryCodes = ArrayList(listOf(*resources.getStringArray(R.array.phone_code)))
        mCountryAdapter = CountryAdapter(context)
        binding.countrySpinner.adapter = mCountryAdapter
        binding.countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Also fires when populateData calls setSelection, so the dialling code follows
                // the preselected country.
                mCountryCode = mCountryCodes[position]
                updateRegisterButton()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // position is still -1 when the device country is unknown or not listed; then mCountryCode
        // waits for the spinner callback.
        if(position != -1) {
            mCountryCode = mCountryCodes[position]
            updateRegisterButton()
        }

        populateData()

        checkLanguage()


        binding.signTermsChb.setOnCheckedChangeListener { _, _ -> updateRegisterButton() }
        binding.etLoginPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Leading zeros are dropped: "0712" becomes "712". setText re-enters this callback, so
            // "00712" loses one zero per nested call until none is left.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mPhoneNumber = s.toString()
                if (mPhoneNumber.startsWith("0")) {
                    mPhoneNumber = mPhoneNumber.substring(1)
                    binding.etLoginPhone.setText(mPhoneNumber)
                }
                updateRegisterButton()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Starts with both buttons disabled because the field is empty and validate needs 8
        // characters.
        updateRegisterButton()

        val str = resources.getString(R.string.accept_terms_sign_up)
        val stringPart1 = resources.getString(R.string.accept_terms_part_1)
        val stringPart2 = resources.getString(R.string.accept_terms_part_2)
        val stringSpan = SpannableString(resources.getString(R.string.accept_terms_sign_up))
        // The span runs from the first occurrence of the part to the end of its last occurrence;
        // for a part that occurs once it covers exactly that part.
        var startIndex = str.indexOf(stringPart1)
        var endIndex = str.lastIndexOf(stringPart1) + stringPart1.length
        val termsSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                navigate(TermOfServiceFragment::class.java)
            }

            // Draws the link in textColorSecondary with an underline instead of the default link
            // style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(requireContext(), R.color.textColorSecondary)
                ds.isUnderlineText = true
            }
        }
        stringSpan.setSpan(termsSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        startIndex = str.indexOf(stringPart2)
        endIndex = str.lastIndexOf(stringPart2) + stringPart2.length
        val policySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                navigate(PrivacyPolicyFragment::class.java)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(requireContext(), R.color.textColorSecondary)
                ds.isUnderlineText = true
            }
        }
        stringSpan.setSpan(policySpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        binding.acceptTermsText.text = stringSpan
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        binding.acceptTermsText.movementMethod = LinkMovementMethod.getInstance()

        // An empty option list from the fleet enables both verification methods
        if (viewModel.userManager.profile?.defaultFleet?.verificationOptions != null) {
            // A list holding only the SMS option shows the SMS button and hides the call button; a
            // list holding both shows both.
            if(viewModel.userManager.profile?.defaultFleet?.verificationOptions?.contains(VerificationOption.FLASH_CALL.option) == true
                    || viewModel.userManager.profile?.defaultFleet?.verificationOptions?.isEmpty() == true)
                binding.btnVerifyCall.visibility = View.VISIBLE
            else binding.btnVerifyCall.visibility = View.GONE
            if (viewModel.userManager.profile?.defaultFleet?.verificationOptions?.contains(VerificationOption.SMS.option) == true || viewModel.userManager.profile?.defaultFleet?.verificationOptions?.isEmpty() == true)
                binding.btnVerifySMS.visibility = View.VISIBLE
            else binding.btnVerifySMS.visibility = View.GONE
        } else {
            // With no fleet options only the call button is decided, from the stored
            // "verificationOption" flag (false when missing); the SMS button's visibility is not
            // changed here.
            if (app.storage.getBoolean("verificationOption", false))
                binding.btnVerifyCall.visibility = View.VISIBLE
            else binding.btnVerifyCall.visibility = View.GONE
        }

        // Tints the indeterminate progress spinner with the primary color.
        binding.progressBarLayout.progressBar.indeterminateDrawable.setColorFilter(
                Util.getPrimaryColor(), PorterDuff.Mode.MULTIPLY)
        setClickListeners()

        return binding.root
    }

    private fun setClickListeners() {
        binding.btnVerifySMS.setOnClickListener { onLoginVerifySMS() }
        binding.btnVerifyCall.setOnClickListener { onLoginVerifyCall() }
    }

    private fun checkLanguage() {
        val lan: String? = app.settings.language
        // A null language is not equal to "ar", so anything but Arabic gets START gravity; Arabic
        // keeps the layout's gravity.
        if (!lan.equals("ar")) {
            binding.etLoginPhone.gravity = Gravity.START
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(RegistrationViewModel::class.java)
        // Each state change first re-enables both buttons and hides the progress overlay; only
        // STATE_ADDED and STATE_CALLED go on to ConfirmCodeFragment.
        mViewModel.state.observe(viewLifecycleOwner, { state ->
            binding.btnVerifyCall.isEnabled = true
            binding.btnVerifySMS.isEnabled = true
            binding.progressBarLayout.root.visibility = View.GONE
            when (state) {

                States.STATE_ADDED -> {
                    // isCall false marks the SMS path; the number is rebuilt from the current
                    // field text.
                    navigate(ConfirmCodeFragment::class.java, createArgs("+$mCountryCode${binding.etLoginPhone.text}", false))
                }

                States.STATE_CALLED -> {
                    navigate(ConfirmCodeFragment::class.java, createArgs("+$mCountryCode${binding.etLoginPhone.text}", true))
                }
            }
        })
        // Buttons stay disabled after an error until a later state arrives or a listener calls
        // updateRegisterButton; a null message shows "Error".
        mViewModel.errorMessages.observe(viewLifecycleOwner, { message: String? ->
            app.hideSoftKeyboard()
            binding.progressBarLayout.root.visibility = View.GONE
            binding.btnVerifyCall.isEnabled = false
            binding.btnVerifySMS.isEnabled = false
            Util.showErrorDialogWithAction(appActivity, "", message
                    ?: "Error", getString(R.string.drawer_menu_help_and_support), getString(
                    R.string.cancel), object : DialogActionListener<Any?> {
                // The positive button opens help and support; cancelling just closes the dialog.
                override fun onPositiveBtnClick(id: Any?) {
                    navigate(HelpAndSupportFragment::class.java)
                }

                override fun onNegativeBtnClick(id: Any?) {

                }
            })
        })
        setupToolBar()
    }

    /**
     * Reapplies the neutral tint and the country selection when the screen returns.
     */
    override fun onRestart() {
        super.onRestart()
        populateData()
    }

    private fun populateData() {
        Util.tintView(binding.etLoginPhone, resources.getColor(R.color.black_tertiary))
        binding.countrySpinner.setSelection(mCountryAdapter.indexOf(mCountryISOCode))
    }

    /**
     * With code "44" and text "7000000000" the view model gets "+447000000000".
     */
    fun onLoginVerifyCall() {
        if (!validateAll()) {
            return
        }
        binding.btnVerifyCall.isEnabled = false
        binding.btnVerifySMS.isEnabled = false
        binding.progressBarLayout.root.visibility = View.VISIBLE
        app.hideSoftKeyboard()
        mViewModel.loginByCall("+$mCountryCode${binding.etLoginPhone.text}")
    }

    fun onLoginVerifySMS() {
        if (!validateAll()) {
            return
        }
        binding.btnVerifyCall.isEnabled = false
        binding.btnVerifySMS.isEnabled = false
        binding.progressBarLayout.root.visibility = View.VISIBLE
        app.hideSoftKeyboard()
        // The SMS path calls signInUser; its STATE_ADDED result leads to ConfirmCodeFragment with
        // isCall false.
        mViewModel.signInUser("+$mCountryCode${binding.etLoginPhone.text}")
    }

    /**
     * Resets the tint first so an earlier error color clears; only an empty field fails here,
     * while the 8-character rule lives in validate.
     */
    private fun validateAll(): Boolean {
        Util.tintView(binding.etLoginPhone, resources.getColor(R.color.black_tertiary))
        if (binding.etLoginPhone.text?.length == 0) {
            Util.tintView(binding.etLoginPhone, resources.getColor(R.color.error_dark_color))
            binding.etLoginPhone.requestFocus()
            app.showSoftKeyboard(binding.etLoginPhone)
            return false
        }
        return true
    }

    /**
     * Both buttons share one enabled state: number long enough and terms accepted.
     */
    private fun updateRegisterButton() {
        val enable = validate() && binding.signTermsChb.isChecked
        binding.btnVerifyCall.isEnabled = enable
        binding.btnVerifySMS.isEnabled = enable
    }

    private fun validate(): Boolean {
        // Elvis binds tighter than >=, so this is (length ?: 0) >= 8: null text gives false, 7
        // characters false, 8 true.
        return binding.etLoginPhone.text?.length ?: 0 >= 8
    }

    private fun setupToolBar() {
        // Replaces the up arrow with a close icon.
        appActivity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
    }

    companion object {
        @JvmStatic
        fun createArgs(phoneNumber: String, isCall: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putString("extra_phone_number", phoneNumber)
            bundle.putBoolean("extra_is_call", isCall)
            return bundle
        }
    }
}
