package com.beldevia.whitelabel.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's activities.
 */
open class AppActivity : AppCompatActivity() {

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ANDROID_ID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    /** A request could not reach the server. */
    open fun onInternetUnavailable() {
    }

    companion object {
        @JvmField
        var ANDROID_ID: String? = null
    }
}
