package com.beldevia.whitelabel.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.view.GravityCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.snackbar.Snackbar
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.dialogs.BusinessInvestmentDialog
import com.beldevia.whitelabel.dialogs.ParkingDialog
import com.beldevia.whitelabel.dialogs.RedZoneDialog
import com.beldevia.whitelabel.dialogs.SingleVehicleDialog
import com.beldevia.whitelabel.fragments.BarCodeScannerFragment
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.helpers.LocaleHelper
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Station
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.Util.Companion.getLongData
import com.beldevia.whitelabel.util.Util.Companion.saveData
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date

@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(),
    UserManager.Listener, ReserveListener, IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    RouteListener, View.OnClickListener {

    lateinit var viewModel: HomeActivityViewModel
    var dialogFragment: SingleVehicleDialog? = null

    private var parkingDialog: ParkingDialog? = null

    private fun setDrawerView() {

        // Evicting this URI and clearing Fresco's caches makes a changed image at the same URL
        // load again instead of coming from cache.
        if (getApp().userManager.profile.getDefaultFleetLogoUrl(this) != null) {
            Fresco.getImagePipeline()
                .evictFromCache(Uri.parse(getApp().userManager.profile.getDefaultFleetLogoUrl(this)))
            Fresco.getImagePipeline().clearCaches()
        }
        // Hide every footer item first, so a refresh with fewer logos does not leave earlier ones
        // on screen.
        binding.footerLayout.sponsorLogo1.visibility = View.GONE
        binding.footerLayout.sponsorLogo2.visibility = View.GONE
        binding.footerLayout.sponsorLogo3.visibility = View.GONE
        binding.footerLayout.labelPartner.visibility = View.GONE
        binding.footerLayout.sponsorSecondaryLogos.visibility = View.GONE
        if (getApp().userManager.profile.getDefaultSponsorLogos(this) != null && getApp().userManager.profile
                .getDefaultSponsorLogos(
                    this
                ).size > 0
        ) {

            // Footer logos start at index 1, so index 0 never appears here. With exactly one logo
            // the footer stays visible but every child is hidden. Two logos show logo1 and the
            // partner label, three add the secondary row, and four or more add logo3. Entries past
            // index 3 are ignored.
            if (getApp().userManager.profile.getDefaultSponsorLogos(this).size > 1) {
                binding.footerLayout.sponsorLogo1.visibility = View.VISIBLE
                binding.footerLayout.sponsorLogo1.setImageURI(
                    Uri.parse(
                        getApp().userManager.profile.getDefaultSponsorLogos(this)[1]
                    ), this
                )
                if (getApp().userManager.profile.getDefaultSponsorLogos(this).size > 2) {
                    binding.footerLayout.sponsorSecondaryLogos.visibility = View.VISIBLE
                    binding.footerLayout.sponsorLogo2.visibility = View.VISIBLE
                    binding.footerLayout.sponsorLogo2.setImageURI(
                        Uri.parse(
                            getApp().userManager.profile.getDefaultSponsorLogos(
                                this
                            )[2]
                        ), this
                    )
                    if (getApp().userManager.profile.getDefaultSponsorLogos(this).size > 3) {
                        binding.footerLayout.sponsorLogo3.visibility = View.VISIBLE
                        binding.footerLayout.sponsorLogo3.setImageURI(
                            Uri.parse(
                                getApp().userManager.profile.getDefaultSponsorLogos(
                                    this
                                )[3]
                            ), this
                        )
                    }
                } else {
                    binding.footerLayout.sponsorSecondaryLogos.visibility = View.GONE
                }
                binding.footerLayout.labelPartner.visibility = View.VISIBLE
            }
        } else {
            binding.footerLayout.root.visibility = View.GONE
        }
        // The menu is only replaced when the default fleet has at least one left-menu icon.
        // Otherwise the current items stay.
        val userHasMenuItems =
            getApp().userManager.profile != null &&
                    getApp().userManager.profile.defaultFleet != null &&
                    getApp().userManager.profile
                        .defaultFleet
                        .leftMenuIcons != null &&
                    getApp().userManager.profile
                        .defaultFleet
                        .leftMenuIcons.isNotEmpty()

        if (userHasMenuItems) {
            viewModel.setMenuDefaultItems(list)
            viewModel.setAdditionalMenuItems(
                getApp()
                    .userManager.profile
                    .defaultFleet
                    .leftMenuIcons
            )
        }

        updateProfilePicBorderColor()
    }

    private fun showInstructionIfNeed() {
        if (getApp().userManager.isAuthenticated && getApp().userManager
                .profile != null
        ) {
            if (getApp().userManager.profile.isShowInstruction) {
                var date = getLongData(
                    this,
                    "date_first_intro", 0
                )
                // 0 is the default returned when no timestamp has been saved. The first call only
                // records the current time and shows nothing.
                if (date.toInt() == 0) {
                    val currentDate = Date()
                    date = currentDate.time
                    saveData(
                        this,
                        "date_first_intro", date
                    )
                } else {
                    // The instruction appears only once 4 h have passed since that first save. For
                    // example, saved at T, it shows from T + 14,400,000 ms.
                    if (Date().time >= date + EXPIRE_FIRST_INTRO) {
                        viewModel.userViewModel.instructionShow()
                    }
                }
                binding.homeContent.loadingViewMessage.addLink(
                    getApp().userManager.profile.instructionText,
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val link =
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        getApp().userManager.profile.instructionUrl
                                    )
                                )
                            startActivity(link)
                        }
                    })
            }
        }
    }

    private fun initView() {
        binding.viewModel = viewModel
        binding.homeContent.viewModel = viewModel
        binding.headerLayout.distanceUomTv.text = getString(R.string.distance_nav)
    }

    /**
     * Unauthenticated users go to phone registration and never reach the camera prompt.
     */
    fun onRideBtnClick(rideType: RideType?, groupId: String = "") {
        if (!getApp().userManager.isAuthenticated) {
            navigate(PhoneRegistrationFragment::class.java)
            return
        }
        getApp().activity?.promptExternalCammeraPermissions { granted: Boolean, dontShowAgain: Boolean ->
                if (granted) {
                    // Reached only when permission is granted. rideType must be non-null here,
                    // because the cast throws on null.
                    viewModel.rideType = rideType as RideType
                    viewModel.groupId = groupId
                    val barcodeBundle = Bundle()
                    navigateForResult(
                        BarCodeScannerFragment::class.java,
                        BundleBuilder()
                            .putString("OPEN_FROM", "HOME_SCREEN")
                            .toBundle(), null, 65535
                    )
                } else {
                    val snackbar = Snackbar
                        .make(
                            binding.drawerLayout, R.string.camera_permission_rationale,
                            Snackbar.LENGTH_LONG
                        )
                    // The snackbar starts with the rationale text. Unless dontShowAgain is set, it
                    // is replaced by the denied message with the app name and gets a button to the
                    // system settings.
                    if (!dontShowAgain) {
                        snackbar.setText(
                            resources.getString(
                                R.string.camera_permission_denied, resources.getString(
                                    R.string.application_name
                                )
                            )
                        )
                        snackbar.setAction(R.string.permission_open_settings) {
                            val intent = Intent()
                            intent.action =
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // The "package" URI tells the details screen which app to open, here
                            // this one.
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }
                    }
                    snackbar.show()
                }
            }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    private fun onNavigationSelected() {
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun showBusinessInvestmentDialog() {
        // The last-seen time is stored when the popup is shown, not when it is closed.
        LocaleHelper.setPartnershipPopupLastSeenTimestamp(this)
        val dialog = BusinessInvestmentDialog(this)
        // Back and outside taps cannot dismiss this dialog.
        dialog.setCancelable(false)
        dialog.show(supportFragmentManager)
    }

    private fun showSingleVehicleDetails(vehicle: Vehicle, status: Int) {
        // Each call replaces the held reference. An earlier dialog is not dismissed here.
        dialogFragment =
            SingleVehicleDialog(this, vehicle, status, this, this)
        dialogFragment!!.show(supportFragmentManager)
    }

    fun showRedZoneDialog() {
        RedZoneDialog(this).show(supportFragmentManager)
    }

    fun showParkingDetails(
        station: Station,
        status: Int
    ) {
        parkingDialog = ParkingDialog(this, station, status, this)
        parkingDialog!!.show(supportFragmentManager)
    }

    override fun onStateChanged(user: UserManager, state: Int) {
        when (state) {
            // Only states 0 and 1 close the loading dialog and reload user data. Other states are
            // ignored.
            0, 1 -> {
                dismissLoadingDialog()
                setUserData()
            }
        }
    }

    companion object {
        /**
         * 4 h in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000. This fits in an Int and is widened
         * when added to the Long timestamp.
         */
        private const val EXPIRE_FIRST_INTRO = 4 * 60 * 60 * 1000

        /**
         * Builds the arguments for the unlock flow. groupId defaults to an empty string, so
         * "GROUP_ID" is always present.
         */
        fun createArgs(
            number: String?,
            unlockByCode: Boolean,
            rideType: String,
            groupId: String = ""
        ): Bundle {
            val args = Bundle()
            args.putString("extra_qr_code", number)
            args.putBoolean("extra_qr_by_code", unlockByCode)
            args.putString("RIDE_TYPE", rideType)
            args.putString("GROUP_ID", groupId)
            return args
        }

    }
}
