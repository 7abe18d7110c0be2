/*
 * Turns the server's encoded route into map points, decoding a null string as an empty one.
 */
package com.beldevia.whitelabel.util

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

/** The server's route comes as an encoded polyline. */
class DecoderUtil {
    fun decodePoly(encoded: String?): List<LatLng> = PolyUtil.decode(encoded ?: "")
}
