/*
 * Lists the user property identifiers; each constant takes a string in its constructor.
 */
package com.beldevia.whitelabel.analytics

enum class UserProperty(name: String) {
    id("id"),
    lastSeenLatitude(""),
    lastSeenLongitude(""),
    email("email"),
    phoneNumber("phone_number"),
    paymentMethod("payment_method"),
    isAutoReloadOn("is_auto_reload_on"),
}
