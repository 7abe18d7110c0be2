/*
 * Builds the app-wide services once in onCreate and keeps a static reference to itself, so code
 * with or without a Context can reach them through App.instance. StorageService is created first
 * because SettingsManager and UserManager both take it. Fresco is set up to decode images in Java
 * only. Lifecycle callbacks record the AppActivity in front, which the keyboard helpers depend on.
 */
package com.beldevia.whitelabel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.beldevia.whitelabel.activities.AppActivity
import com.beldevia.whitelabel.analytics.AnalyticsService
import com.beldevia.whitelabel.core.SettingsManager
import com.beldevia.whitelabel.core.StorageService
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.network.BeldeviaAPI
import com.beldevia.whitelabel.network.BeldeviaClient
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    /**
     * Set in onCreate; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storage: StorageService
    lateinit var settings: SettingsManager
    lateinit var webService: BeldeviaAPI
    lateinit var userManager: UserManager
    lateinit var analyticsService: AnalyticsService
    val defaultGson: Gson = BeldeviaClient.baseGson
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /** The server's clock at the last getUserData, and the local clock at that moment. */
    var serverTimestamp = 0L
        private set
    var localTimestamp = 0L
        private set

    /** 1 when a problem report was sent, for Home to thank the user on return. */
    var reportFragmentResult = 0

    /** The activity in front, if it is one of the app's. */
    var activity: AppActivity? = null
        /**
         * Written only by the lifecycle callbacks below; null after that activity pauses, or when
         * the resumed activity is not an AppActivity.
         */
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before the services are built, so App.instance works from here on; read any earlier,
        // the lateinit field throws.
        app = this
        storage = StorageService(this)
        settings = SettingsManager(storage)
        webService = BeldeviaClient.create(this)
        userManager = UserManager(storage)
        analyticsService = AnalyticsService(this)
        // Images (avatars, logos) through Fresco's Java code paths only, so that no native library
        // has to load.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .apply { experiment().setNativeCodeDisabled(true) }
            .build(), null, false)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // as? gives null for a resumed activity that is not an AppActivity, instead of
                // failing the cast.
                this@App.activity = activity as? AppActivity
            }

            override fun onActivityPaused(activity: Activity) {
                // Clears only when the pausing activity is the one recorded, so if another one has
                // resumed in between, its entry stays.
                if (this@App.activity === activity) this@App.activity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * The setter of serverTimestamp is private, so code outside App sets it through here; both
     * timestamps stay 0 until set.
     */
    fun setServerTimestamp(timestamp: Long) {
        serverTimestamp = timestamp
    }

    fun setLocalTimestamp(timestamp: Long) {
        localTimestamp = timestamp
    }

    fun hideSoftKeyboard() {
        // Hiding needs a focused view's window token; with no AppActivity in front, or nothing
        // focused, it does nothing.
        val view = activity?.currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSoftKeyboard(view: View) {
        // Focus comes first because the input method attaches to the focused view; SHOW_IMPLICIT
        // marks the request as not made directly by the user.
        view.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Records that a screen was shown. */
    fun logContentView(name: String) {
        // e.g. logContentView("Wallet") tracks content_view with {screen=Wallet}.
        analyticsService.onTrack("content_view", mapOf("screen" to name))
    }

    companion object {
        private lateinit var app: App

        val instance: App
            @JvmName("instance") get() = app

        fun getInstance(): App = app
    }
}
