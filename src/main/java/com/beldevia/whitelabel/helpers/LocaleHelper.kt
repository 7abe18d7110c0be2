/*
 * Holds one helper that stores the current time in milliseconds under partnership_popup_last_seen,
 * callable statically from Java.
 */
package com.beldevia.whitelabel.helpers

import android.content.Context
import com.beldevia.whitelabel.core.StorageService

object LocaleHelper {
    /** When the partnership (business investment) popup was last shown. */
    @JvmStatic
    fun setPartnershipPopupLastSeenTimestamp(context: Context) =
        StorageService(context).putLong("partnership_popup_last_seen", System.currentTimeMillis())
}
