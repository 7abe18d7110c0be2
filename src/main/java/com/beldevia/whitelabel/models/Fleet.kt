/*
 * Holds one fleet's configuration as mutable properties that all have defaults, so it can be built
 * with no arguments and filled in field by field. As a data class it gets generated equals,
 * hashCode, toString and copy over every constructor property, and Serializable lets an instance
 * be written out with Java serialization.
 */
package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * The two array properties are compared by identity in the generated equals and hashCode, so
 * copies with equal contents differ unless they share the array.
 */
data class Fleet(
    var id: String? = null,
    var uuid: String? = null,
    var name: String? = null,
    var regionUrl: String? = null,
    var isDefault: Boolean = false,
    var hasLogo: Boolean = false,
    var drivingLicenseRequired: Boolean? = false,
    var country: String? = null,
    var city: String? = null,
    var currency: Currency? = null,
    var sponsorColor1: String? = null,
    var sponsorColor2: String? = null,
    var sponsorLogo1: String? = null,
    var sponsorLogo2: String? = null,
    var sponsorLogo3: String? = null,
    var sponsorLogo4: String? = null,
    var supportPhone: String? = null,
    var supportPhone2: String? = null,
    var supportChatKey: String? = null,
    var supportEmail: String? = null,
    var supportFaqURL: String? = null,
    var reloadTime: Int? = 0,
    var shouldDrawDirection: Boolean = false,
    var extraParkingCharge: Double? = null,
    var balanceMinAmount: Double? = null,
    var balanceMaxAmount: Double? = null,
    var disableForceEnd: Boolean = true,
    var disableForceEndInRed: Boolean = true,
    var enableTakePicture: Boolean = false,
    var leftMenuIcons: Array<ExtraMenuItemData>? = null,
    var verificationOptions: Array<String>? = null,
    var isGroupRideOn: Boolean = false,
    var isCardRequired: Boolean? = true,
    var vehicleTypes: List<Int>? = null,
    var has: HAS? = null,
    var isPauseEnabled: Boolean? = null
) : Serializable
