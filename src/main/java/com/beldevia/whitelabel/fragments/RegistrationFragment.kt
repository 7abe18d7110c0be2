/*
 * Edits the user's names, email and avatar through RegistrationViewModel, filled in from
 * userManager's profile. Saving trims and checks the three fields, notes whether the email
 * changed, and calls updateUser. The state observer then either asks for a confirmation mail and
 * waits for STATE_EMAIL_SENT, or finishes at once. Picking an avatar copies the image to the
 * cache, shows it and uploads it; that upload only closes the loading dialog. EXTRA_PROFILE
 * decides the title and whether finishing goes back or to Home.
 */
package com.beldevia.whitelabel.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.launchers.ProfileLauncher
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.RegistrationViewModel
import com.beldevia.whitelabel.views.AvatarDraweeView
import com.beldevia.whitelabel.views.EditText_
import com.beldevia.whitelabel.views.TextView_
import com.beldevia.whitelabel.views.VButton
import java.io.File

/**
 * The user's details: picture, confirmed phone number, names and email. Opened after a phone
 * number is confirmed (then saving goes on to Home) and as the profile (ProfileLauncher; then
 * saving goes back). A new email address is sent a confirmation mail.
 */
class RegistrationFragment : AppFragment() {
    private lateinit var viewModel: RegistrationViewModel
    private lateinit var avatar: AvatarDraweeView
    /**
     * Set on each save to the trimmed email when it differs from the stored profile's email, else
     * null, so an unchanged address sends no mail.
     */
    private var newEmail: String? = null

    /**
     * Registered as a field so it exists before the fragment starts, as the Activity Result API
     * requires. A null uri (picker cancelled) uploads nothing.
     */
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uploadAvatar(uri)
    }

    /**
     * False when the argument is missing, which gives the registration title and goes to Home
     * after saving.
     */
    private val isProfile get() = args.getBoolean(ProfileLauncher.EXTRA_PROFILE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = if (isProfile) R.string.profile else R.string.registration
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_registration, container, false)
        viewModel = ViewModelProvider(this)[RegistrationViewModel::class.java]
        val profile = app.userManager.profile
        val firstName = view.findViewById<EditText_>(R.id.first_name).apply { setText(profile?.firstName) }
        val lastName = view.findViewById<EditText_>(R.id.last_name).apply { setText(profile?.lastName) }
        val email = view.findViewById<EditText_>(R.id.email).apply { setText(profile?.email) }
        // A phone number passed in the arguments wins over the profile's number.
        view.findViewById<TextView_>(R.id.phone).text = args.getString("extra_phone_number") ?: profile?.phoneNumber
        avatar = view.findViewById(R.id.avatar)
        avatar.user = profile
        avatar.setOnClickListener { pickAvatar.launch("image/*") }

        view.findViewById<VButton>(R.id.save).setOnClickListener {
            val params = hashMapOf(
                "firstName" to firstName.text.toString().trim(),
                "lastName" to lastName.text.toString().trim(),
                "email" to email.text.toString().trim()
            )
            // Whitespace-only input counts as empty after trimming, so "  " fails this check.
            if (params.values.any { it.isEmpty() }) {
                Util.showError(activity, getString(R.string.fill_all_fields))
                return@setOnClickListener
            }
            newEmail = params["email"].takeIf { it != app.userManager.profile?.email }
            app.hideSoftKeyboard()
            showLoadingDialog()
            viewModel.updateUser(params)
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                // With a changed email, STATE_ADDED sends the mail and done() waits for
                // STATE_EMAIL_SENT; with an unchanged email the screen finishes at once.
                States.STATE_ADDED -> newEmail?.let { viewModel.sendConfirmationEmail(it) } ?: done()
                States.STATE_EMAIL_SENT -> done()
                // The avatar upload only closes the dialog, and the user stays on this screen.
                States.STATE_IMAGE_UPLOADED -> dismissLoadingDialog()
            }
        }
        viewModel.errorMessages.observe(viewLifecycleOwner) {
            dismissLoadingDialog()
            Util.showError(activity, it ?: "Error")
        }
        return view
    }

    private fun uploadAvatar(uri: Uri) {
        // Always the same cache file name, so each pick overwrites the copy from the one before.
        val file = File(requireContext().cacheDir, "avatar.jpg")
        requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        avatar.setImageURI(Uri.fromFile(file), null)
        showLoadingDialog()
        viewModel.uploadAvatar(file)
    }

    private fun done() {
        dismissLoadingDialog()
        if (isProfile) navigateBack() else navigateHome()
    }
}
