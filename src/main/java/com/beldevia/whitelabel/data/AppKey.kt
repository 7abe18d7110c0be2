/*
 * Each brand carries the key string it is matched by.
 */
package com.beldevia.whitelabel.data

/**
 * The brands this white-label build can be; the launcher picks its splash by key.
 */
enum class AppKey(val key: String) {
    BADDEL_GO("BaddelGo"),
    STEED("Steed"),
    CAIRO_BIKE("CairoBike"),
    WHEEL("Wheel")
}
