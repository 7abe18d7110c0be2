package com.beldevia.whitelabel.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.beldevia.whitelabel.App
import javax.inject.Inject

class AnalyticsService @Inject constructor(
    val context: Context,
) {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun onTrack(event: String, extras: Map<String, Any?> = mapOf()) {
        firebaseAnalytics.logEvent(
            event.makeKey(),
            extras.formatProperties()
        )
    }

    /**
     * Convert the properties to a Bundle, with each key made Firebase-safe
     */
    private fun Map<String, Any?>.formatProperties(): Bundle {
        val bundle = Bundle()
        this.entries.forEach {
            // Every value is sent as its toString(); keys that match after makeKey overwrite
            // earlier ones.
            bundle.putString(
                it.key.makeKey(),
                it.value.toString()
            )
        }
        return bundle
    }

    fun setUserId(id: String) {
        firebaseAnalytics.setUserId(id)
    }

    /**
     * Set the user's properties.
     */
    fun setUserData(properties: Map<String, Any?>) {
        properties.forEach {
            // Values also pass through makeKey, so they are cut to 40 chars too.
            firebaseAnalytics.setUserProperty(
                it.key.makeKey(),
                it.value.toString().makeKey()
            )
        }
    }

    /**
     * Set system's properties as user properties.
     */
    fun setEnvironment(app: App) {
        val appName = app.applicationInfo.name
        // A null name is stored as the text "null".
        firebaseAnalytics.setUserProperty("Application", appName?.makeKey() ?: "null")
        firebaseAnalytics.setUserProperty("OS", "Android")
    }

    /**
     * Replaces a trimmed string to be put on Firebase, as key
     * on Firebase must be different from empty spaces, and have
     * a max length of 40 chars.
     */
    private fun String.makeKey(): String {
        // Dots and spaces both become underscores: "a.b c" gives "a_b_c", and "a b" gives "a_b".
        val trimmed = if (this.contains(".")) {
            this.trim { it <= ' ' }.replace(".", "_").replace(" ".toRegex(), "_")
        } else {
            this.trim { it <= ' ' }.replace(" ".toRegex(), "_")
        }

        // Cuts to at most 40 chars; shorter strings pass unchanged.
        return trimmed.substring(0, trimmed.length.coerceAtMost(40))
    }

}
