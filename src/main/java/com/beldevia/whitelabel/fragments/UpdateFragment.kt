/*
 * Shows the update prompt without a toolbar. The update button always opens the store page. The
 * later button shows only in the optional case and goes to Home.
 */
package com.beldevia.whitelabel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.util.Util

/**
 * Asks for a newer version of the app (extra_update from the launcher's version check): 4 the
 * update is required, only "Update" (the store page) is offered; 5 it is optional, "Not now" goes
 * on to Home.
 */
class UpdateFragment : AppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_update, container, false)
        // Any value other than States.STATE_UPDATE is treated as a required update, which hides
        // the later button.
        val optional = args.getInt("extra_update") == States.STATE_UPDATE
        view.findViewById<TextView>(R.id.update_text).setText(if (optional) R.string.update_optional else R.string.update_required)
        view.findViewById<View>(R.id.update_btn).setOnClickListener { Util.goPlayMarket(requireContext()) }
        view.findViewById<View>(R.id.later_btn).apply {
            visibility = if (optional) View.VISIBLE else View.GONE
            setOnClickListener { navigateHome() }
        }
        return view
    }

    /**
     * Hides the app toolbar on this screen.
     */
    override fun isToolbarEnabled() = false
}
