/*
 * Draws the home map layers once the map has loaded: clustered vehicle and parking markers,
 * polygons for zones with status 5, and a decoded route polyline. Marker drawing depends on the
 * camera zoom from cameraPositionState. Zones come from zoneList and the route from route. Both
 * are Compose State, so changes to them recompose this content.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.Polygon
import com.google.maps.android.compose.Polyline
import com.beldevia.whitelabel.R
import com.google.maps.android.compose.clustering.Clustering
import com.beldevia.whitelabel.compose.MarkerView
import com.beldevia.whitelabel.data.ClusteringItem
import com.beldevia.whitelabel.models.MapZoneFeaturesModel
import com.beldevia.whitelabel.models.MapZoneModel
import com.beldevia.whitelabel.util.DecoderUtil
import com.beldevia.whitelabel.util.Util
import kotlinx.coroutines.CoroutineScope

/**
 * Implements a composable function type, so an instance can be passed wherever map content is
 * expected. The constructor values are fixed, but the State holders are read again on each invoke.
 */
class HomeMapContent(
    private val filteredItems: List<ClusteringItem>,
    private val activity: HomeActivity,
    private val isMapLoaded: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val cameraPositionState: CameraPositionState,
    private val zoneList: State<List<MapZoneModel>?>,
    private val route: State<String?>
): @Composable () -> Unit { 
    

    @Composable
    override operator fun invoke() {
        // Nothing is drawn until isMapLoaded is true, and reading its value here makes the content
        // recompose when it changes.
        if (isMapLoaded.value) {
            Clustering(
                items = filteredItems,
                onClusterItemClick = ClusterItemClickListener(coroutineScope, activity, sheetState),
                clusterContent = { ClusterIcon(it, activity) },
                clusterItemContent = { item ->
                    val mark = if (item.vehicle != null) {
                        // For vehicles this result only decides between MarkerView and the
                        // fallback dot. The last argument is true only for gift vehicles at zoom
                        // 13 or more.
                        Util.createCustomMarker(
                            activity,
                            item.vehicle.haveCharger,
                            "1",
                            item.vehicle.type,
                            item.vehicle.state,
                            item.vehicle.powerLevel,
                            item.vehicle.gift,
                            cameraPositionState.position.zoom >= 13f && item.vehicle.gift == true
                        )
                    } else
                        Util.createParkingMarker(activity)

                    if (mark != null) {
                        if (item.vehicle != null)
                            // MarkerView uses its own zoom threshold of 15, and a null type,
                            // state, power level or discount is passed as 0.
                            MarkerView(
                                item.vehicle.haveCharger,
                                "1",
                                item.vehicle.type ?: 0,
                                item.vehicle.state ?: 0,
                                item.vehicle.powerLevel ?: 0,
                                item.vehicle.gift == true,
                                cameraPositionState.position.zoom >= 15f,
                                item.vehicle.giftDiscount ?: 0,
                                activity.primaryColor
                            )
                        else {
                            // Parking items draw the created marker through ClusterMarkerDraw
                            // inside a 50 dp canvas.
                            Canvas(modifier = Modifier.size(50.dp)) {
                                ClusterMarkerDraw(mark).invoke(this)
                            }
                        }
                    } else {
                        // When no marker could be created, a circle with a 5 dp radius exactly
                        // fills this 10 dp canvas in the primary color.
                        Canvas(modifier = Modifier.size(10.dp)) {
                            drawCircle(
                                color = Color(Util.getPrimaryColor()),
                                radius = 5.dp.toPx()
                            )
                        }
                    }
                },
            )

            zoneList.value?.forEach {
                var points = ArrayList<LatLng>()
                // Only status 5 fills the list, so a zone with any other status is skipped at the
                // isNotEmpty check.
                when(it.status) {
                    5 -> {
                        points.clear()
                        val feature = it.features?.get(0) as MapZoneFeaturesModel
                        // Only the first ring of the first feature is used. Each coordinate is
                        // stored longitude first, so [2.17, 41.38] becomes LatLng(41.38, 2.17).
                        val coordinates = feature.geometry.coordinates[0]
                        coordinates.forEach { coordinate ->
                            points.add(LatLng(coordinate[1], coordinate[0]))
                        }
                    }
                }

                if(points.isNotEmpty()) {
                    Polygon(
                        points = points,
                        clickable = true,
                        onClick = { polygon: com.google.android.gms.maps.model.Polygon ->
                            // Only zones drawn in the red zone color open the dialog
                            if(polygon.strokeColor == android.graphics.Color.parseColor(String.format("#%06x", ContextCompat.getColor(activity, R.color.red_zone_color) and 0xffffff))){
                                // The six-digit parse drops the resource color's alpha and makes
                                // it opaque. A zone therefore matches only when it.color gives the
                                // same RGB at full opacity.
                                activity.showRedZoneDialog()
                            }
                        },
                        strokeColor = Color(android.graphics.Color.parseColor(it.color)),
                        fillColor = Color(android.graphics.Color.parseColor(it.color)).copy(alpha = 0.2f),
                        strokeWidth = 2f
                    )
                }
            }

            if (route.value?.isNotBlank() == true) {
                // The decoded result is used directly as the polyline's points.
                val path = DecoderUtil().decodePoly(route.value)

                Polyline(points = path, color = activity.primaryColor, width = 10f)
                // Both dismissals run during composition, so they repeat on every recomposition
                // while a non-blank route is present.
                activity.dialogFragment?.dismiss()
                    activity.dismissLoadingDialog()
            }
        }
    }
}
