package com.beldevia.whitelabel.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.getPrimaryColor
import com.beldevia.whitelabel.compose.textColorDark
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.TimeUtils
import com.google.android.gms.common.api.GoogleApiClient
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@AndroidEntryPoint
class HomeActivity : AppBaseActivity(), UserManager.Listener,
    ReserveListener, IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, RouteListener, View.OnClickListener {

    private val primaryColor = getPrimaryColor()

    @Composable
    fun GroupRideItemView(ride: Ride, rideIndex: Int, onItemClicked: () -> Unit, isLast: Boolean) {
        // Not keyed on the ride, so the first ride.duration is what shows until the first tick or
        // ON_START replaces it.
        val pause = remember {
            mutableStateOf(ride.duration)
        }

        // Keyed on pause.value, so each changed value cancels and relaunches this effect; the loop
        // keeps ticking only while the value stays the same.
        LaunchedEffect(key1 = pause.value, effect = {
            while (isActive) {
                // The delay comes first, so the first recalculated value appears one second after
                // launch.
                delay(1000L)
                // Only INITIATED and STARTED rides count live time; any other state shows the
                // stored duration as is.
                if (ride.unlockState == RideUnlockingState.INITIATED || ride.unlockState == RideUnlockingState.STARTED) {
                    val newDuration = calculateDuration(
                        ride.getStartTime(),
                        (ride.duration ?: 0L)
                    )
                    pause.value = newDuration
                } else {
                    pause.value = ride.duration
                }
            }
        })
        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        // Recomputes at once on ON_START so the label is current on return to the
                        // foreground instead of waiting for the next tick. Adding the observer
                        // while already started also delivers ON_START.
                        pause.value = if (ride.unlockState == RideUnlockingState.INITIATED || ride.unlockState == RideUnlockingState.STARTED) {
                            calculateDuration(
                                ride.getStartTime(),
                                ride.duration ?: 0L
                            )
                        } else {
                            ride.duration
                        }
                    }
                    else -> {}
                }
            }
            // Add the observer to the lifecycle
            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                // Removing the observer when the owner changes or the item leaves composition
                // stops it from outliving this item.
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        Column {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 20.dp, end = 10.dp, bottom = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The ride id and current ride are set before onClickEndRide, so anything that
                // reads them during the end flow sees this ride.
                Button(
                    modifier = Modifier.width(100.dp),
                    shape = RoundedCornerShape(8.dp), onClick = {
                        viewModel.rideToRemoveId.value = ride.id
                        getApp().userManager.setRide(ride = ride)
                        onClickEndRide(ride = ride, rideEndType = EndType.GROUP_RIDE_END)
                    },
                    colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
                ) {
                    GroupRideEndText()
                }
                val context = LocalContext.current

                // icon by vehicle type code
                val imageId: Int = when (ride.vehicle?.type) {
                    5 -> R.drawable.icon_bike
                    10 -> R.drawable.icon_electric_bike
                    15 -> R.drawable.icon_electric_scooter
                    25 -> R.drawable.ic_tricycle
                    else -> R.drawable.icon_bike
                }

                // If the brand-colored image is null, the plain bike resource is decoded instead,
                // so the icon may be the wrong type and uncolored.
                val bitmap: ImageBitmap = (ImageUtils.getBrandColoredImage(context, imageId)
                    ?: BitmapFactory.decodeResource(context.resources, R.drawable.icon_bike)).asImageBitmap()
                Image(
                    bitmap = bitmap,
                    modifier = Modifier.padding(start = 30.dp),
                    contentDescription = null
                )
                // A null duration shows as 0.
                Text(
                    text = stringResource(
                        id = R.string.label_ride_with_time,
                        rideIndex,
                        TimeUtils.longToTimeString(pause.value ?: 0L)),
                    fontSize = 14.sp,
                    color = textColorDark,
                    textAlign = TextAlign.Start,
                    modifier = Modifier
                        .padding(start = 15.dp)
                        .weight(1f)
                )

                IconButton(
                    modifier = Modifier
                        .padding(start = 5.dp)
                        .clip(CircleShape),
                    onClick = { onItemClicked() },
                    content = {
                        Icon(onMapIcon(), "")
                    })
            }

            // No divider is drawn after the last item.
            if (!isLast) Divider(Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp))
        }
    }

    private fun setupDrawerView() {
        updateProfilePicBorderColor()

        viewModel.menuAdapter.setListener(this)
        binding.menuItemsRv.adapter = viewModel.menuAdapter
        val linearLayoutManager = LinearLayoutManager(this)
        binding.menuItemsRv.layoutManager = linearLayoutManager
        // Menu items do not change the list's size, so adapter updates skip a full relayout.
        binding.menuItemsRv.setHasFixedSize(true)

        // Array order sets the drawer menu order.
        list = arrayOf(
            getString(R.string.drawer_menu_wallet),
            getString(R.string.drawer_menu_ride_history),
            getString(R.string.drawer_menu_how_to_ride),
            getString(R.string.drawer_menu_settings),
            getString(R.string.drawer_menu_help_and_support),
            getString(R.string.drawer_menu_report_problem)
        )
        viewModel.setMenuDefaultItems(list)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to the running activity get the same notification handling.
        handleNotificationIntent(intent)
    }

    /**
     * Called when we get some extra information in Notification Intent
     *
     * @param intent Intent of Notification received
     */
    private fun handleNotificationIntent(intent: Intent) {
        // if there's extra information in Intent then show it in Dialog Box
        if (intent.extras != null) {
            val title = intent.extras?.getString("notification_title")
            val body = intent.extras?.getString("notification_body")
            // Either part alone is enough; the missing one is passed as null.
            if (title != null || body != null) showNotificationDialog(title, body)
        }
    }

    /**
     * Shows a Dialog Box with of specified title and body
     *
     * @param title Title of Dialog box
     * @param body Body in Dialog box
     */
    private fun showNotificationDialog(title: String?, body: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title).setMessage(body).setPositiveButton(R.string.ok) { dialog, _ -> // on clicking OK, close the dialog
            dialog.cancel()
        }

        // create Alert Dialog
        val dialog = builder.create()

        // display the Alert Dialogue
        dialog.show()
    }

    companion object {
        const val RIDE_TYPE = "RIDE_TYPE"
        const val GROUP_ID = "GROUP_ID"

        /**
         * The key strings must match what the receiving side reads. groupId defaults to an empty
         * string, and number may be null.
         */
        fun createArgs(
            number: String?,
            unlockByCode: Boolean,
            rideType: String,
            groupId: String = ""
        ): Bundle {
            return Bundle().apply {
                putString("extra_qr_code", number)
                putBoolean("extra_qr_by_code", unlockByCode)
                putString(RIDE_TYPE, rideType)
                putString(GROUP_ID, groupId)
            }
        }
    }
}
