/*
 * Formats countdown times as clock text.
 */
package com.beldevia.whitelabel.util

import java.util.Locale

object TimeUtils {
    /** Milliseconds as minutes and seconds, e.g. 900000 -> "15:00". */
    @JvmStatic
    fun formatTime(millis: Long): String = longToTimeString(millis / 1000)

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun longToTimeString(seconds: Long): String {
        // Negative input shows as 00:00. For example, 3725 s gives 1:02:05 and 65 s gives 01:05.
        // The fixed locale keeps the digits the same on every device.
        val s = maxOf(seconds, 0)
        return if (s >= 3600) String.format(Locale.ENGLISH, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60)
    }
}
