/*
 * Shows the screen where the user types a four-character code sent to the phone number from the
 * arguments, with different instructions for SMS and call verification. onCreateView builds the
 * views and starts a 15-second countdown, and onActivityCreated then gets the view models and
 * registers their observers, so the click handlers depend on both having run. Verify sends the
 * code and number to registrationViewModel.confirmCode, and a STATE_CONFIRM result refreshes the
 * token and moves on to RegistrationFragment. Resend requests a new code through signInUser and
 * restarts the same countdown.
 */
package com.beldevia.whitelabel.fragments

import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.databinding.FragmentConfirmCodeBinding
import com.beldevia.whitelabel.listeners.OnOtpCompletionListener
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.ConfirmCodeViewModel
import com.beldevia.whitelabel.viewModels.RegistrationViewModel
import com.beldevia.whitelabel.viewModels.UserViewModel

class ConfirmCodeFragment : AppFragment(), OnOtpCompletionListener {
    private lateinit var userViewModel: UserViewModel
    private lateinit var phoneNumber: String
    private var isCallVerification = false
    lateinit var binding: FragmentConfirmCodeBinding
    private lateinit var viewModel: ConfirmCodeViewModel
    private lateinit var registrationViewModel: RegistrationViewModel
    /**
     * Built once in onCreateView, restarted by each resend and cancelled in onDestroyView.
     */
    private lateinit var resendTimer: CountDownTimer

    val filter = IntentFilter().apply {
        addAction("service.to.activity.transfer")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Scoped to the activity, so this instance is shared with other fragments of the same
        // activity, unlike the fragment-scoped view models set up in onActivityCreated.
        viewModel = ViewModelProvider(requireActivity()).get(ConfirmCodeViewModel::class.java)
        binding = FragmentConfirmCodeBinding.inflate(inflater)
        binding.etConfirmationCode.setOtpCompletionListener(this)
        binding.etConfirmationCode.addTextChangedListener(verifySmsTechWatcher)
        // Resend starts disabled and grey, and only the timer's onFinish enables it.
        binding.tvConfirmationResend.isEnabled = false
        binding.tvConfirmationResend.setTextColor(resources.getColor(R.color.dis_text_color))
        // Stays disabled until updateRegisterButton sees exactly four characters.
        binding.btnConfirmationVerify.isEnabled = false
        binding.progressBar.progressBar.indeterminateDrawable.setColorFilter(Util.getPrimaryColor(), PorterDuff.Mode.MULTIPLY)

        // A missing phone number argument becomes an empty string, so the text set below is never
        // null.
        phoneNumber = args.getString("extra_phone_number", "")
        isCallVerification = args.getBoolean("extra_is_call")

        // Call mode hides the resend link entirely, so only SMS mode can reach
        // onConfirmationResend.
        if (isCallVerification) {
            binding.smsInstructionLayout.visibility = View.GONE
            binding.callInstructionLayout.visibility = View.VISIBLE
            binding.tvConfirmationResend.visibility = View.GONE
        } else {
            binding.smsInstructionLayout.visibility = View.VISIBLE
            binding.callInstructionLayout.visibility = View.GONE
            binding.tvConfirmationResend.visibility = View.VISIBLE

            binding.tvConfirmationCodePhone.text = phoneNumber
            app.showSoftKeyboard(binding.tvConfirmationCodePhone)
        }

        binding.tvConfirmationCodePhone.text = phoneNumber

        app.showSoftKeyboard(binding.tvConfirmationCodePhone)




        // Runs 15000 ms with 1000 ms ticks, and each tick shows whole seconds left, e.g. 9400 ms /
        // 1000 = 9.
        resendTimer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // getString and resources need an attached context, so ticks that arrive after
                // detaching are skipped.
                if (context != null)
                    binding.tvConfirmationResend.text = getString(R.string.resend_in, millisUntilFinished / 1000)
            }

            // Turns the link green with the resend text and makes it clickable again.
            override fun onFinish() {
                if (context != null) {
                    binding.tvConfirmationResend.setTextColor(resources.getColor(R.color.green_color))
                    binding.tvConfirmationResend.setText(R.string.resend_code)
                    binding.tvConfirmationResend.isEnabled = true
                }
            }
        }

        resendTimer.start()

        updateRegisterButton()
        setClickListeners()

        return binding.root
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending ticks from writing to a binding whose view no longer exists.
        resendTimer.cancel()
    }

    private fun setClickListeners() {
        binding.btnConfirmationVerify.setOnClickListener { onConfirmationVerify() }
        binding.tvConfirmationResend.setOnClickListener { onConfirmationResend() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phoneNumber = args.getString("extra_phone_number", "")
        binding.tvConfirmationCodePhone.text = phoneNumber
        app.showSoftKeyboard(binding.tvConfirmationCodePhone)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the mode on the activity's whole window, hiding the keyboard on entry and resizing
        // the layout when it shows, and this stays in effect after the fragment leaves.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun onConfirmationVerify() {
        // A null text gives null != 4, which is true, so an empty field takes the error branch
        // just like "123" or "12345".
        if (binding.etConfirmationCode.getText()?.length != 4) {
            app.hideSoftKeyboard()
            Util.showError(getAppActivity(), (resources.getString(R.string.message_invalid_verification)))
        } else {
            // The spinner is hidden again by either observer, whether the call succeeds or fails.
            binding.progressBar.root.visibility = View.VISIBLE
            registrationViewModel.confirmCode(binding.etConfirmationCode.text.toString(), phoneNumber)

        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so these instances and their LiveData end with it.
        registrationViewModel = ViewModelProvider(this).get(RegistrationViewModel::class.java)
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)

        // Every state clears the loading dialog and spinner first, but only STATE_CONFIRM leads to
        // any further action.
        registrationViewModel.state.observe(viewLifecycleOwner, Observer<Int> { state ->
            dismissLoadingDialog()
            binding.progressBar.root.visibility = View.GONE

            when (state) {
                States.STATE_CONFIRM -> {
                    // Update token
                    userViewModel.updateToken()

                    // Passes the same phone number on, with false as the second createArgs value.
                    navigate(RegistrationFragment::class.java, PhoneRegistrationFragment.createArgs(phoneNumber, false))
                }
            }
        })

        // A null message is shown as "Error".
        registrationViewModel.errorMessages.observe (viewLifecycleOwner, Observer {
            binding.progressBar.root.visibility = View.GONE

            app.hideSoftKeyboard()
            Util.showError(getAppActivity(), (it ?: "Error"))
            dismissLoadingDialog()
        })
    }

    /**
     * Only onTextChanged does anything, re-checking the button after every edit, including pasted
     * or deleted text.
     */
    private val verifySmsTechWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            updateRegisterButton()
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    private fun updateRegisterButton() {
        // For example, "123" disables the button and "1234" enables it, with no check that the
        // characters are digits.
        val enableRegisterButton: Boolean = binding.etConfirmationCode.getText().toString().length == 4
        binding.btnConfirmationVerify.setEnabled(enableRegisterButton)
    }

    fun onConfirmationResend() {

        // The loading dialog is dismissed by whichever observer fires next, state or error.
        showLoadingDialog()
        app.hideSoftKeyboard()
        registrationViewModel.signInUser(phoneNumber)

        // The link is disabled and grey again until the restarted timer finishes.
        binding.tvConfirmationResend.setTextColor(resources.getColor(R.color.dis_text_color))
        binding.tvConfirmationResend.isEnabled = false

        resendTimer.start()
    }

    override fun onOtpCompleted(otp: String) {

    }

}
