/*
 * Adapts a vehicle or a station to the maps-utils ClusterItem interface, returning the position,
 * title and snippet given at construction.
 */
package com.beldevia.whitelabel.data

import com.beldevia.whitelabel.models.Station
import com.beldevia.whitelabel.models.Vehicle
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/** A map item: a vehicle or a station (the other is null). */
class ClusteringItem(
    val vehicle: Vehicle?,
    val station: Station?,
    private val position: LatLng,
    private val title: String?,
    private val snippet: String?
) : ClusterItem {
    override fun getPosition() = position
    override fun getTitle() = title
    override fun getSnippet() = snippet
    /**
     * No item gives a z-index.
     */
    override fun getZIndex(): Float? = null
}
