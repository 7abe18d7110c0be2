/*
 * Lays out the group rides in a LazyColumn whose content lambda comes from groupRideListItems,
 * which receives the activity and the click callback unchanged.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import com.beldevia.whitelabel.models.Ride

@Composable
fun GroupRideListContent(groupRidesList: List<Ride>, activity: HomeActivity, onItemClicked: (Int) -> Unit) {
    // groupRideListItems builds the item list.
    LazyColumn(content = groupRideListItems(groupRidesList, activity, onItemClicked))
}
