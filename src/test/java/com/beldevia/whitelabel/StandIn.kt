/*
 * Sets up each Robolectric test. As a JUnit rule, before() runs ahead of the test's @Before
 * methods, so signing in there already reaches the StandInServer. It first clears state that
 * outlives a test in the JVM: Compose's main dispatcher and FileProvider's cache. It then starts
 * the server, installs MapsRuntimeStandIn and writes the server's HTTP and socket URLs into
 * App.instance.storage; after() stops the server. The top-level helpers drive the main looper
 * while server threads answer (awaitMain) and give the app location permission and a fixed GPS fix
 * (grantLocation).
 */
package com.beldevia.whitelabel

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.core.content.FileProvider
import com.beldevia.server.StandInServer
import com.google.android.gms.maps.MapsRuntimeStandIn
import org.junit.rules.ExternalResource
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the stand-in server for a test and points the app at it.
 */
class StandIn : ExternalResource() {
    /**
     * lateinit and set only in before(), so tests must read it after the rule has run, for example
     * through a getter rather than a field initializer.
     */
    lateinit var server: StandInServer

    override fun before() {
        // Runs before the server starts and before the test composes anything, so no frame is
        // queued on the previous test's Choreographer.
        resetComposeDispatcher()
        // FileProvider keeps each authority's folders for the JVM; each test has its own data folder
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // A new server for every test, so each test starts from the server's initial state.
        server = StandInServer.start()
        MapsRuntimeStandIn.install()
        // Both URLs come from the running server, so they can only be stored after start().
        App.instance.storage.setString("server_url", server.url())
        App.instance.storage.setString("socket_url", server.socketUrl())
    }

    override fun after() {
        server.stop()
    }
}

/** Runs the main looper until done() holds, as answers arrive from the server's threads. */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The deadline is wall-clock time, because idle() runs only work already due and does not move
    // the looper's clock forward.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // A condition that already holds returns after one idle, with no sleep.
        if (done()) return
        // With the 10 000 ms default this throws IllegalStateException("timed out") after roughly
        // 500 rounds of 20 ms.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** A GPS fix in the stand-in's city. */
fun yerevan() = Location(LocationManager.GPS_PROVIDER).apply {
    latitude = 40.1776
    longitude = 44.5126
    time = System.currentTimeMillis()
}

/** Location allowed and a GPS fix in the stand-in's city, as on the user's phone. */
fun grantLocation() {
    // Both permissions are granted; simulateLocation makes the fix the shadow LocationManager's
    // last known location.
    shadowOf(App.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    shadowOf(App.instance.getSystemService(LocationManager::class.java)).simulateLocation(yerevan())
}

/**
 * Compose's main dispatcher is one per JVM and keeps the first test's Choreographer and its
 * "already scheduled" flags, which Robolectric's reset between tests leaves stale: it is pointed
 * at this test's Choreographer with nothing counted as scheduled.
 */
private fun resetComposeDispatcher() {
    // The AndroidUiDispatcher is taken from Main's ContinuationInterceptor element, and its
    // private fields are then set by name through reflection.
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    ReflectionHelpers.setField(dispatcher, "choreographer", Choreographer.getInstance())
    ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
    ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
}
