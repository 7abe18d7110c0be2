/*
 * Each end type carries its lowercase string form in type.
 */
package com.beldevia.whitelabel.data

/**
 * How a ride is ended: one's own, one ride of a group, or every ride of the group.
 */
enum class EndType(val type: String) {
    SINGLE_RIDE_END("single_ride_end"),
    GROUP_RIDE_END("group_ride_end"),
    GROUP_RIDE_END_ALL("group_ride_end_all")
}
