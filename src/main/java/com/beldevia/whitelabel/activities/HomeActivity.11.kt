package com.beldevia.whitelabel.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.gms.common.api.GoogleApiClient
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.fragments.HelpAndSupportFragment
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.fragments.ReportAProblemFragment
import com.beldevia.whitelabel.fragments.RideHistoryFragment
import com.beldevia.whitelabel.fragments.SettingsFragment
import com.beldevia.whitelabel.fragments.WalletFragment
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(), UserManager.Listener, ReserveListener,
    IVehicleDialogActionsListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, RouteListener, View.OnClickListener {

    override fun onClick(view: View) {
        val title = view.findViewById<TextView>(R.id.menu_item_title)
        // This intent is used only by the fleet link entries.
        val intent = Intent(Intent.ACTION_VIEW)

        // Clicks are ignored unless the drawer is open.
        if (binding.drawerLayout.isOpen) {
            // Rows are matched by their displayed title against menuItems by position, so
            // reordering or renaming menuItems changes where each row leads.
            if (viewModel.menuItems[0].title == title.text.toString()) {
                // Wallet, ride history, how-to-ride and report-a-problem need a signed-in user;
                // otherwise the phone registration screen opens instead.
                if (app.userManager.isAuthenticated) {
                    navigate(WalletFragment::class.java)
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[1].title == title.text.toString()) {
                if (app.userManager.isAuthenticated) {
                    navigate(RideHistoryFragment::class.java)
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[2].title == title.text.toString()) {
                if (app.userManager.isAuthenticated) {
                    app.logContentView("how_to_ride")
                    navigate(HowToRideActivity::class.java)
                    // The home screen is closed after opening the how-to-ride screen.
                    finish()
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[3].title == title.text.toString()) {
                navigate(SettingsFragment::class.java)
            } else if (viewModel.menuItems[4].title == title.text.toString()) {
                navigate(HelpAndSupportFragment::class.java)
            } else if (viewModel.menuItems[5].title == title.text.toString()) {
                if (app.userManager.isAuthenticated) {
                    navigate(ReportAProblemFragment::class.java)
                } else {
                    navigate(PhoneRegistrationFragment::class.java)
                }
            } else if (viewModel.menuItems[6].title == title.text.toString()) {
                // Extra fleet menu entries open their configured links externally
                intent.data =
                    Uri.parse(app.userManager.profile.defaultFleet.leftMenuIcons?.get(0)?.url)
                startActivity(intent)
            } else if (viewModel.menuItems[7].title == title.text.toString()) {
                intent.data =
                    Uri.parse(app.userManager.profile.defaultFleet.leftMenuIcons?.get(1)?.url)
                startActivity(intent)
            } else if (viewModel.menuItems[8].title == title.text.toString()) {
                intent.data =
                    Uri.parse(app.userManager.profile.defaultFleet.leftMenuIcons?.get(2)?.url)
                startActivity(intent)
            }
        }
    }



    override fun removeService() {}


    companion object {
        const val EXTRA_QR_CODE = "extra_qr_code"
        const val EXTRA_QR_BY_CODE = "extra_qr_by_code"
        const val EXTRA_RIDE_TYPE = "RIDE_TYPE"
        const val EXTRA_GROUP_ID = "GROUP_ID"
        /**
         * Builds the arguments read back through the EXTRA_ keys. For example, createArgs("123",
         * false, "single") stores "123", false, "single" and an empty group id.
         */
        fun createArgs(
            number: String?,
            unlockByCode: Boolean,
            rideType: String,
            groupId: String = ""
        ) = Bundle().apply {
            putString(EXTRA_QR_CODE, number)
            putBoolean(EXTRA_QR_BY_CODE, unlockByCode)
            putString(EXTRA_RIDE_TYPE, rideType)
            putString(EXTRA_GROUP_ID, groupId)

        }
    }
}
