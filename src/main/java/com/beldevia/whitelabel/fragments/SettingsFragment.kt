/*
 * Builds the settings screen from app.settings and userManager and saves each choice as soon as it
 * is picked. Unit and language use the shared single-choice dialog in choose(). A language change
 * is also sent through UserViewModel when the user is signed in. The account block is hidden for
 * guests. The closest-vehicle request sets findingClosest so the state observer reacts only to
 * that one result.
 */
package com.beldevia.whitelabel.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.dialogs.MessageDialog
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.UserViewModel

/**
 * The unit of measure and the language (told to the server when signed in), the location the
 * app uses (ChangeLocationFragment); for a signed-in user also auto-renewal of ride passes, the
 * closest free vehicle, log out and delete the account (both go on to Home, signed out).
 */
class SettingsFragment : AppFragment() {
    private lateinit var userViewModel: UserViewModel
    /**
     * True from the closest-vehicle tap until the next state arrives; apart from that, states from
     * the view model only close the dialog.
     */
    private var findingClosest = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = R.string.page_title_settings
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val settings = app.settings
        val unit = view.findViewById<TextView>(R.id.unit_of_measure)
        val units = resources.getStringArray(R.array.units)
        val showUnit = { unit.text = getString(R.string.unit_of_measure, units[if (settings.uom == "MI") 1 else 0]) }
        showUnit()
        unit.setOnClickListener {
            choose(R.string.unit_of_measure_title, units, if (settings.uom == "MI") 1 else 0) { which ->
                settings.setUOM(if (which == 1) "MILE" else "KM")
                showUnit()
            }
        }

        val language = view.findViewById<TextView>(R.id.language)
        val codes = resources.getStringArray(R.array.language_codes)
        val names = resources.getStringArray(R.array.language_names)
        // A stored code that is not in language_codes gives -1, which is shown here as the first
        // name.
        val showLanguage = { language.text = getString(R.string.language, names[codes.indexOf(settings.language).coerceAtLeast(0)]) }
        showLanguage()
        language.setOnClickListener {
            // Passing -1 as the checked index leaves no item selected in the dialog.
            choose(R.string.language_title, names, codes.indexOf(settings.language)) { which ->
                settings.language = codes[which]
                // Guests keep the choice locally only.
                if (app.userManager.isAuthenticated) userViewModel.setUserLanguage(codes[which])
                showLanguage()
            }
        }
        view.findViewById<View>(R.id.change_location).setOnClickListener { navigate(ChangeLocationFragment::class.java) }

        view.findViewById<View>(R.id.account).visibility = if (app.userManager.isAuthenticated) View.VISIBLE else View.GONE
        view.findViewById<CompoundButton>(R.id.auto_renew).apply {
            // Set before the listener is added so the starting value does not send an update.
            isChecked = app.userManager.profile?.isAutoRenew == true
            setOnCheckedChangeListener { _, on -> userViewModel.updateAutoRenew(on) }
        }
        view.findViewById<View>(R.id.closest_vehicle).setOnClickListener {
            findingClosest = true
            showLoadingDialog()
            userViewModel.closestVehicle(requireContext())
        }
        view.findViewById<View>(R.id.logout).setOnClickListener {
            app.userManager.logout()
            navigateHome()
        }
        view.findViewById<View>(R.id.delete_account).setOnClickListener {
            // Only the positive button deletes the account; cancelling does nothing.
            MessageDialog.create(context, getString(R.string.delete_account_question), R.string.delete_account, R.string.cancel) { which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    app.userManager.deleteAccount()
                    navigateHome()
                }
            }.show(parentFragmentManager)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every state closes the loading dialog, even states this screen did not cause.
        userViewModel.state.observe(viewLifecycleOwner) { state ->
            dismissLoadingDialog()
            if (!findingClosest) return@observe
            findingClosest = false
            // When no vehicle was found and the device has no known location, that is reported; if
            // a location exists, nothing is shown.
            if (state == States.STATE_ADDED) Toast.makeText(context, R.string.closest_vehicle_found, Toast.LENGTH_LONG).show()
            else if (Util.getCurrentLocation(requireContext()) == null) Util.showError(activity, getString(R.string.location_unknown))
        }
        userViewModel.errorMessages.observe(viewLifecycleOwner) { Util.showError(activity, it) }
    }

    private fun choose(title: Int, items: Array<String>, checked: Int, onChosen: (Int) -> Unit) {
        // Picking an item applies it and closes the dialog at once, with no confirm button.
        AlertDialog.Builder(requireContext()).setTitle(title)
            .setSingleChoiceItems(items, checked) { dialog, which ->
                onChosen(which)
                dialog.dismiss()
            }.show()
    }
}
