/*
 * Builds one row per contact from the profile's default fleet. Each present value gets a labelled
 * row whose tap starts a dial, mail or browser intent. row hides a row whose value is null or
 * blank and reports whether it showed one. The note about missing support appears only when no row
 * was shown.
 */
package com.beldevia.whitelabel.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.beldevia.whitelabel.R

/**
 * The fleet's support contacts: phones (dial), email (write) and FAQ page (open); a note when the
 * fleet gives none.
 */
class HelpAndSupportFragment : AppFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, so the title is already known when onResume shows the toolbar.
        name = R.string.drawer_menu_help_and_support
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_help_and_support, container, false)
        val fleet = app.userManager.profile?.defaultFleet
        // listOf builds all four rows before any runs, so every row is hidden or filled; any's
        // early exit only stops reading the results.
        val shown = listOf(
            row(view, R.id.support_phone, fleet?.supportPhone, R.string.support_call) { Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")) },
            row(view, R.id.support_phone_2, fleet?.supportPhone2, R.string.support_call) { Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")) },
            row(view, R.id.support_email, fleet?.supportEmail, R.string.support_email) { Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$it")) },
            row(view, R.id.support_faq, fleet?.supportFaqURL, R.string.support_faq) { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        ).any { it }
        view.findViewById<View>(R.id.no_support).visibility = if (shown) View.GONE else View.VISIBLE
        return view
    }

    private fun row(view: View, id: Int, value: String?, @StringRes label: Int, intent: (String) -> Intent): Boolean {
        val row = view.findViewById<TextView>(id)
        row.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
        if (value.isNullOrBlank()) return false
        // The label is a format string, and getString puts the value into its argument.
        row.text = getString(label, value)
        row.setOnClickListener { startActivity(intent(value)) }
        return true
    }
}
