/*
 * Each ride type carries its string form in type.
 */
package com.beldevia.whitelabel.data

/**
 * What a scanned code starts: a ride of one's own or one more ride in a group.
 */
enum class RideType(val type: String) {
    SINGLE_RIDE("single_ride"),
    GROUP_RIDE("group_ride")
}
