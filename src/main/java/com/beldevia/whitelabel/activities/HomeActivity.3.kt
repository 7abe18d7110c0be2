package com.beldevia.whitelabel.activities

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.Util
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint //required annotation to let Hilt know that this is an entrypoint
class HomeActivity : BaseActivity(), UserManager.Listener,
    ReserveListener, IVehicleDialogActionsListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, RouteListener, View.OnClickListener {

    private lateinit var myClip: ClipData
    private var myClipboard: ClipboardManager? = null
    var ride: Ride? = null

    private fun isLocationPermissionGranted(): Boolean {
        // Returns true only when both fine and coarse location are granted.
        return ActivityCompat.checkSelfPermission(
            this,
            permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
            this,
            permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun copyTextToClipboard(text: String) {
        val clip = ClipData.newPlainText("text", text)
        myClip = clip
        // myClipboard must be assigned before this is called, otherwise the !! throws.
        myClipboard!!.setPrimaryClip(myClip)

        Toast.makeText(app, "Text Copied", Toast.LENGTH_SHORT).show()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @ExperimentalComposeUiApi
    @SuppressLint("UnrememberedMutableState")
    @Composable
    fun LeaveAReviewView(
        modifier: Modifier = Modifier,

        onReportClicked: (duration: Int,distannce: Int, cost: String) -> Unit
    ) {
        // Kept across recompositions, so a selected feedback survives redraws.
        val feedback = remember {
            mutableStateOf<Feedback?>(null)
        }



        val ride = app.userManager.profile?.lastRide

        //cost
        val cost = if (app.userManager.profile.lastGroupRide == null) {
            ride?.cost ?: 0f
        } else {
            // Group totals are summed as Double, treating a null cost as 0, and converted back to
            // Float once at the end.
            var totalCost = 0.0
            app.userManager.profile.lastGroupRide!!.forEach { ride ->
                totalCost += ride.cost?.toDouble() ?: 0.0
            }
            totalCost.toFloat()
        }
        val distance2 = if (app.userManager.profile.lastGroupRide == null) {
            ride?.distance ?: 0f
        } else {
            var totalDistance = 0.0
            app.userManager.profile.lastGroupRide!!.forEach { ride ->
                totalDistance += ride.distance?.toDouble() ?: 0.0
            }
            totalDistance.toFloat()
        }
        // Divides by 1000, so 2500f gives 2.5f.
        val distance = distance2 / 1000
        val calories = if (app.userManager.profile.lastGroupRide == null) {
            ride?.calories ?: 0f
        } else {
            var totalCalories = 0.0
            app.userManager.profile.lastGroupRide!!.forEach { ride ->
                totalCalories += ride.calories?.toDouble() ?: 0.0
            }
            totalCalories.toFloat()
        }

        // Longest ride of the group
        val duration = if (app.userManager.profile.lastGroupRide == null) {
            ride?.duration ?: 0L
        } else {
            // For a group, duration is the longest single ride, not the sum. maxOf throws on an
            // empty list, so lastGroupRide must be null or non-empty.
            app.userManager.profile.lastGroupRide!!.maxOf { ride -> ride.duration ?: 0L }
        }


        // Null when there is no ride or no fleet with the ride's fleet id.
        val currency =
            app.userManager.profile?.fleets?.firstOrNull { it.id == ride?.fleet }?.currency

        BackHandler(false) {
            app.userManager.saveFeedback(ride?.id, 1)

            getUserData()
            viewModel.setInitialState()
        }
        Card(
            modifier = modifier

                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = 22.dp
                )
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            elevation = 4.dp
        ) {
            LeaveAReviewContent(
                contentModifier = modifier,
                context = this,
                duration = duration,
                distance = distance,
                calories = calories,
                feedback = feedback,
                cost = cost,
                currency = currency,
                ride = ride,
                onReportClicked = onReportClicked
            )
        }
    }

    @Composable
    fun LeaveAReviewResultsView(
        duration: Long,
        distance: Float,
        calories: Float,
        returnView: (View) -> Unit
    ) {
        val currentView = LocalView.current
        // The factory runs once per AndroidView. The hosted ComposeView is passed to returnView so
        // the caller can keep it, for example to capture it with shareResults.
        AndroidView(factory = {
            val composeView = ComposeView(this@HomeActivity).apply {
                setContent {
                    LeaveAReviewResultsContent(duration, distance, calories, this@HomeActivity)
                }
            }
            returnView(composeView)
            composeView
        })
    }

    fun shareResults(view: View) {
        val window = window
        captureView(view, window) { bitmap -> Util.shareBitmap(bitmap, this) }
    }

    @SuppressLint("NewApi")
    private fun captureView(view: View, window: Window, bitmapCallback: (Bitmap) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Bitmap.createBitmap throws if the view has not been laid out yet (width or height of
            // 0).
            val bitmap = Bitmap.createBitmap(
                view.width, view.height,
                Bitmap.Config.ARGB_8888
            )
            val locationOfViewInWindow = IntArray(2)
            view.getLocationInWindow(locationOfViewInWindow)
            val x = locationOfViewInWindow[0]
            // On API 26+ the pixels are read from the window surface, so the rectangle is the
            // view's bounds in window coordinates. The callback runs on the main thread and is
            // skipped entirely if the copy fails.
            PixelCopy.request(
                window,
                Rect(
                    x, locationOfViewInWindow[1],
                    x + view.width, locationOfViewInWindow[1] + view.height
                ),
                bitmap,
                { copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        bitmapCallback.invoke(bitmap)
                    }
                },
                Handler(Looper.getMainLooper())
            )
        } else {
            // Older APIs redraw the view into an RGB_565 bitmap instead, which has no alpha
            // channel.
            val bitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // Detaches the bitmap from the canvas before handing it to the callback.
            canvas.setBitmap(null)
            bitmapCallback.invoke(bitmap)
        }
    }
}
