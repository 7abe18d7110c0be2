package com.beldevia.whitelabel.activities

import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import com.google.android.gms.common.api.GoogleApiClient
import com.beldevia.whitelabel.compose.mainBackground
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay

@AndroidEntryPoint
class HomeActivity : AppCompatActivity(),
    UserManager.Listener,
    ReserveListener,
    IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    RouteListener, View.OnClickListener {

    lateinit var list: Array<String>

    val viewModel: HomeActivityViewModel by viewModels()

    @Composable
    fun RideDetailView(onBackPressed: () -> Unit) {
        // A null list gives a null ride here, which the `!!` below turns into an exception; an
        // index outside the list throws from `get`.
        val ride = viewModel.groupRidesList.value?.get(viewModel.selectedRideListIndex.value)
        // Seeded once from the ride's stored duration, so reopening the view resumes counting from
        // the saved value.
        var startTime = remember { mutableStateOf(ride!!.duration) }

        // Keyed on the ticking value itself, so each increment cancels and relaunches this effect,
        // giving one tick per launch.
        LaunchedEffect(startTime.value) {
            while (true) {
                delay(1000)
                // Adds one per second of delay; a null duration stays null and never counts.
                startTime.value = startTime.value?.plus(1)
            }
        }

        val lifecycleOwner = LocalLifecycleOwner.current

        DisposableEffect(lifecycleOwner) {
            // Keep the elapsed duration on the ride when this view leaves the composition
            onDispose {
                // Read at dispose time so the last tick shown is what gets saved.
                val duration = startTime.value
                ride?.duration = duration
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            Card(
                modifier = Modifier
                    .padding(bottom = 22.dp)
                    .fillMaxWidth()
                    .align(alignment = Alignment.BottomCenter)
                    .padding(horizontal = 22.dp),
                shape = RoundedCornerShape(16.dp),
                backgroundColor = mainBackground,
                elevation = 4.dp
            ) {
                // Passes the state itself, not its value, so the content recomposes on every tick.
                RideDetailContent(ride, this@HomeActivity, onBackPressed, startTime)
            }
        }
    }

    @Composable
    fun GroupRideListView(list: List<Ride>?, onItemClicked: (Int) -> Unit) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = mainBackground,
            elevation = 4.dp
        ) {
            GroupRideListViewLayout(list, this@HomeActivity, onItemClicked)
        }
    }
}
