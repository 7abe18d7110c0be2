package com.beldevia.whitelabel.activities

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.viewModelScope
import com.google.android.gms.common.api.GoogleApiClient
import com.google.zxing.integration.android.IntentIntegrator
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.fragments.LoadingCameraFragment
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.views.AvatarDraweeView
import dagger.hilt.android.AndroidEntryPoint
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity(), UserManager.Listener, ReserveListener, IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, RouteListener,
    View.OnClickListener {

    lateinit var ride: Ride

    companion object {
        fun createArgs(
            number: String?, unlockByCode: Boolean, rideType: String, groupId: String = ""
        ): Bundle {
            val args = Bundle()
            args.putString("extra_qr_code", number)
            args.putBoolean("extra_qr_by_code", unlockByCode)
            args.putString("RIDE_TYPE", rideType)
            args.putString("GROUP_ID", groupId)
            return args
        }
    }

    private var justScanned = false
    private lateinit var profileAvatar: AvatarDraweeView
    private lateinit var profileAvatarLayout: RelativeLayout
    private var status = 0
    private var resetTimer = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            986 -> {
                app.hideSoftKeyboard()
                return
            }

            // QR scanner results
            65535, 49374 -> {
                // Both branches differ only in the unlockByCode flag: true for result 10258, false
                // for 10260. Either way the code comes from the "code" extra, and a missing extras
                // bundle throws.
                if (resultCode == 10258 && data != null) {
                    val extras = data.extras
                    val code = extras!!.getString("code")
                    val type = viewModel.rideType?.type ?: ""
                    val groupId = viewModel.groupId ?: ""
                    navigateForResult(
                        LoadingCameraFragment::class.java,
                        createArgs(code, true, type, groupId),
                        null,
                        10256
                    )
                    justScanned = true
                } else if (resultCode == 10260 && data != null) {
                    val extras = data.extras
                    val code = extras!!.getString("code")
                    val type = viewModel.rideType?.type ?: ""
                    val groupId = viewModel.groupId ?: ""
                    navigateForResult(
                        LoadingCameraFragment::class.java,
                        createArgs(code, false, type, groupId),
                        null,
                        10256
                    )
                    justScanned = true
                } else {
                    // Any other scanner result is decoded by the payload's shape: first a "?no="
                    // query, then a URL's last path segment, then a JSON "code" field.
                    val result = IntentIntegrator.parseActivityResult(resultCode, data)
                    if (result.contents != null) {
                        try {
                            var code: String
                            if (result.contents.contains("?no=")) {
                                // Everything after the four characters of "?no=" is kept, so
                                // "a?no=123&b=1" yields "123&b=1".
                                code = result.contents.substring(
                                    result.contents.indexOf(
                                        "?no="
                                    ) + 4
                                )
                            } else {
                                try {
                                    val url = URL(result.contents)
                                    val uParts = url.path.split("/").toTypedArray()
                                    // Split keeps empty segments, so path "/v/42" gives ["", "v",
                                    // "42"] and code "42", while a trailing slash gives an empty
                                    // code.
                                    code = if (uParts.size > 0) uParts[uParts.size - 1] else "-1"
                                    val type = viewModel.rideType?.type ?: ""
                                    val groupId = viewModel.groupId ?: ""
                                    navigateForResult(
                                        LoadingCameraFragment::class.java,
                                        createArgs(code, false, type, groupId),
                                        null,
                                        10256
                                    )
                                    justScanned = true
                                } catch (e: MalformedURLException) {
                                    // Payloads that are not URLs are read as JSON. A missing
                                    // "code" key gives "-1", and non-JSON text throws
                                    // JSONException, caught below.
                                    val uObj = JSONObject(result.contents.toString())
                                    code = if (uObj.has("code")) uObj.getString("code") else "-1"
                                    val type = viewModel.rideType?.type ?: ""
                                    val groupId = viewModel.groupId ?: ""
                                    navigateForResult(
                                        LoadingCameraFragment::class.java,
                                        createArgs(code, false, type, groupId),
                                        null,
                                        10256
                                    )
                                    justScanned = true
                                }
                            }
                        } catch (e: JSONException) {
                            // A payload that is neither URL nor JSON still opens the loading
                            // screen, with "-1" as the code.
                            val type = viewModel.rideType?.type ?: ""
                            val groupId = viewModel.groupId ?: ""
                            navigateForResult(
                                LoadingCameraFragment::class.java,
                                createArgs("-1", false, type, groupId),
                                null,
                                10256
                            )
                        }
                    }
                }
                return
            }

            1000 -> if (resultCode == RESULT_OK) {
                data!!.getStringExtra("result")
                getUserData()
            }

            // These result codes come back from LoadingCameraFragment, opened with request 10256.
            10256 -> when (resultCode) {
                33, 38 -> {
                    var message: String? = ""
                    // The result must carry extras with a "message" string, or this throws. An
                    // empty message shows nothing.
                    message = data!!.extras!!.getString("message")
                    if (!message!!.isEmpty()) {
                        val finalMessage = message
                        viewModel.viewModelScope.launch {
                            delay(500)
                            // After the 500 ms delay, dismissing the error returns home via
                            // navigateHomeReturn(0).
                            Util.showError(
                                this@HomeActivity,
                                finalMessage,
                                { navigateHomeReturn(0) })
                        }
                    }
                }

                35 -> {
                    var message: String? = ""
                    message = data!!.extras!!.getString("message")
                    if (!message!!.isEmpty()) {
                        val finalMessage = message
                        viewModel.viewModelScope.launch {
                            delay(500)
                            Util.showError(
                                this@HomeActivity,
                                finalMessage,
                                { navigateHomeReturn(0) })
                        }
                    }
                }

                10259 -> {
                    var message: String? = ""
                    message = data!!.extras!!.getString("message")
                    if (!message!!.isEmpty()) {
                        val finalMessage1 = message
                        viewModel.viewModelScope.launch {
                            delay(500)
                            // Unlike codes 33, 35 and 38, this error has no dismiss callback, so
                            // the screen stays where it is.
                            Util.showError(this@HomeActivity, finalMessage1)
                        }
                    }
                }

                else -> {
                    // Any other result sets status 1 and refreshes the view only when the user
                    // manager holds a ride.
                    status = 1
                    if (app.userManager.ride != null) {
                        ride = app.userManager.ride
                        updateView()
                    }
                }
            }

            10257 -> {
                if (data != null) {
                    // Status becomes 2 only when data came back, but resetTimer is cleared in
                    // every case.
                    status = 2
                }
                resetTimer = false
                return
            }
        }

        // Request 986, the scanner requests and 10257 return early, so only the remaining codes
        // reach the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun updateProfilePicBorderColor() { // update profile pic border color
        val drawable = profileAvatarLayout.background
        var bgShape: GradientDrawable? = null
        // The layout's background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        bgShape = drawable as GradientDrawable

        // The stroke width is 5 pixels.
        bgShape.setStroke(5, Util.primaryColor)
        profileAvatar.user = app.userManager.profile
    }
}
