/*
 * Shows the launch screen, picks the startup route and sets a default distance unit. onCreate
 * brands the splash from whichever AppKey key matches a fixed string, reads the installed version
 * and, after one second, asks for location permission. Once permission is granted, or already
 * held, the version and name go to UserViewModel.checkVersion. The observed state then opens
 * HomeActivity or UpdateFragment and finishes this screen. Error messages, a closed MessageDialog
 * and a return from system settings each start the permission or version check again.
 */
package com.beldevia.whitelabel.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.data.AppKey
import com.beldevia.whitelabel.databinding.ActivityLauncherBinding
import com.beldevia.whitelabel.dialogs.MessageDialog
import com.beldevia.whitelabel.fragments.UpdateFragment
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.UserViewModel
import androidx.lifecycle.ViewModelProvider
import java.util.Locale

class LauncherActivity : AppActivity(), MessageDialog.Listener {
    lateinit var binding: ActivityLauncherBinding
    private lateinit var userViewModel: UserViewModel
    /**
     * Holds the installed version code after the reduction in onCreate; it stays 0 if the package
     * lookup fails.
     */
    private var currentVersion = 0
    private lateinit var versionName: String
    /**
     * Storage key whose value decides whether setMeasurement writes a default unit.
     */
    private val SETTINGS_UOM = "UnitOfMeasure"
    /**
     * Request code for the app-details settings screen; onActivityResult re-runs the permission
     * check for any request code.
     */
    private val REQUEST_PERMISSION_SETTING = 5858

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_launcher
        )

        app.logContentView("AppLaunch")

        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // The fixed string is compared with each AppKey key in turn; the first match sets the
        // splash images and background, and no match keeps the layout's own logo.
        if ("LNDRides" == AppKey.BADDEL_GO.key) {
            binding.fullScreenLogo.visibility = View.VISIBLE
            binding.fullScreenLogo.setImageResource(R.drawable.baddel_go_screen)
            binding.logoMain.visibility = View.GONE
        } else if ("LNDRides" == AppKey.STEED.key) {
            binding.fullScreenLogo.visibility = View.GONE
            binding.layout.setBackgroundColor(
                resources
                    .getColor(R.color.steed_main_color)
            )
            binding.logoMain.setImageResource(R.drawable.ic_logo_steed)
            binding.logoMain.visibility = View.VISIBLE
        } else if ("LNDRides" == AppKey.CAIRO_BIKE.key) {
            binding.fullScreenLogo.visibility = View.GONE
            binding.layout.setBackgroundColor(
                resources
                    .getColor(R.color.white)
            )
            binding.logoMain.visibility = View.VISIBLE
        } else if ("LNDRides" == AppKey.WHEEL.key) {
            binding.fullScreenLogo.visibility = View.GONE
            binding.layout.setBackgroundColor(resources.getColor(R.color.black))
            binding.logoMain.setImageResource(R.mipmap.app_logo)
            binding.logoMain.visibility = View.VISIBLE
        } else {
            binding.fullScreenLogo.visibility = View.GONE
            binding.logoMain.visibility = View.VISIBLE
        }

        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]

        // The message is shown and the version is checked again once it closes.
        userViewModel.errorMessages.observe(this) { errorMessages ->
            app.hideSoftKeyboard()
            dismissLoadingDialog()
            // A null message is shown as "Error". Closing the dialog retries the version check
            // with the stored values.
            Util.showError(this, errorMessages ?: "Error", { userViewModel.checkVersion(currentVersion, versionName) })
        }

        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = pInfo.versionName!!
            // An 8-digit code is kept as is; any other length is reduced modulo 800000000. For
            // example 812345678 becomes 12345678, and 1234 stays 1234.
            currentVersion = if (pInfo.versionCode.toString().length == 8) {
                pInfo.versionCode
            } else {
                pInfo.versionCode % 800000000
            }
        } catch (e: PackageManager.NameNotFoundException) {

            e.printStackTrace()
        }



        // Continue and missing-location states both open HomeActivity. Both update states pass the
        // state code to UpdateFragment through createArgs. Other values, and null, do nothing.
        // finish() keeps the launcher out of the back stack.
        userViewModel.state.observe(this@LauncherActivity) { state: Int? ->
            when (state) {
                States.STATE_CONTINUE -> {
                    navigate(
                        HomeActivity::class.java
                    )
                    finish()
                }

                States.STATE_LOCATION_MISSING -> {
                    navigate(
                        HomeActivity::class.java
                    )
                    finish()
                }

                States.STATE_UPDATE -> {

                    navigate(
                        UpdateFragment::class.java,
                        createArgs(state!!)
                    )
                    finish()
                }

                States.STATE_FORCE_UPDATE -> {
                    navigate(
                        UpdateFragment::class.java,
                        createArgs(state!!)
                    )
                    finish()
                }
            }
        }

        // Runs on the main thread after a 1000 ms delay, so the splash is visible before the
        // permission prompt and the version check that follows it.
        Handler(
            Looper.getMainLooper()
        ).postDelayed(
            { askForPermission() },
            1000
        )


        setMeasurement()
    }

    /**
     * Writes a unit only when none is stored or it is blank. A US country code gives MILE; any
     * other code, or null when no country is found, gives KM.
     */
    private fun setMeasurement() {
        var uom = app.storage.getString(SETTINGS_UOM, "")

        if (uom == null || uom.isBlank()) {
            app.settings.setUOM(
                if (getCountryBasedOnSimCardOrNetwork() == Locale.US.country.lowercase()) "MILE" else "KM"
            )
        }
    }

    /**
     * Uses the SIM country first when it is a two-letter code. The network country is tried only
     * on non-CDMA phones. Any exception or other result gives null; a found code is lowercased so
     * it can be compared with the lowercased US code.
     */
    private fun getCountryBasedOnSimCardOrNetwork(): String? {

        try {
            val telephonyManager = this.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val simCountry = telephonyManager.simCountryIso

            if (simCountry != null && simCountry.length == 2) {
                return simCountry.lowercase(Locale.ROOT)
            } else if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                val networkCountry = telephonyManager.networkCountryIso
                if (networkCountry != null && networkCountry.length == 2) {
                    return networkCountry.lowercase(Locale.ROOT)
                }
            }
        } catch (ignore: Exception) {

        }

        return null
    }

    private fun askForPermission() {
        // A prompt appears only when both fine and coarse location are missing; if either one is
        // granted, the check goes straight to the version check.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            promptLocationPermissions { isGranted, canAskAgain ->
                if (isGranted) {

                    userViewModel.checkVersion(currentVersion, versionName)
                } else {
                    val builder = AlertDialog.Builder(this)
                        .setTitle(R.string.location_permission_title)
                        .setMessage(R.string.location_permission_text)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                    // If the system still allows prompting, Retry asks again. Otherwise Retry
                    // opens this app's details page in settings, and onActivityResult calls this
                    // method again on return.
                    if (canAskAgain) {
                        builder.setPositiveButton(R.string.re_try) { _, _ -> askForPermission() }
                    } else {
                        builder.setPositiveButton(R.string.re_try) { _, _ ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivityForResult(
                                intent,
                                REQUEST_PERMISSION_SETTING
                            )
                        }
                    }
                    builder.show()
                }
            }
        } else {

            userViewModel.checkVersion(currentVersion, versionName)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onInternetUnavailable() {
        // Posted to the main looper and skipped once the fragment manager is destroyed, so the
        // dialog is never shown on a torn-down activity.
        Handler(Looper.getMainLooper()).post {
            if (!supportFragmentManager.isDestroyed) {
                MessageDialog.showNoConnectionDialog(
                    this,
                    supportFragmentManager,
                    this
                )
            }
        }
    }

    override fun onResult(result: Int) {
        // A result of -1 goes to HomeActivity only when the user manager already has a version.
        // Any other result, or no stored version, runs the version check again.
        if (result == -1 && app.userManager.version != null) {
            navigate(HomeActivity::class.java)
            finish()
            return
        }
        userViewModel.checkVersion(currentVersion, versionName)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        askForPermission()
    }

    companion object {
        /**
         * Stores the state under "extra_update" so the update screen can tell a normal update from
         * a forced one.
         */
        fun createArgs(state: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt("extra_update", state)
            return bundle
        }
    }
}
