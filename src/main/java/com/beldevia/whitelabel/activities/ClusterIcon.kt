/*
 * Renders a map cluster marker. It draws the group icon bitmap in a 50 dp canvas when one can be
 * built. Otherwise it draws a 10 dp dot using ClusterDotCanvas.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.google.maps.android.clustering.Cluster
import com.beldevia.whitelabel.data.ClusteringItem
import com.beldevia.whitelabel.util.Util

@Composable
fun ClusterIcon(cluster: Cluster<ClusteringItem>, activity: HomeActivity): Unit {
    // remember keeps the icon from the first composition, so recompositions reuse it instead of
    // calling createGroupIcon again.
    val markerImage = remember { mutableStateOf(Util.createGroupIcon(activity)) }
    if (markerImage.value != null) {
        Canvas(modifier = Modifier.size(50.dp)) {
            this.drawImage(markerImage.value!!.asImageBitmap())
        }
    } else {
        Canvas(modifier = Modifier.size(10.dp), onDraw = ClusterDotCanvas)
    }
}
