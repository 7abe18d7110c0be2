package com.beldevia.whitelabel

import android.os.Looper
import com.beldevia.server.StandInServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-in server for a test and points the app at it.
 */
class StandIn : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start()
        App.instance.storage.setString("server_url", server.url())
        App.instance.storage.setString("socket_url", server.socketUrl())
    }

    override fun after() {
        server.stop()
    }
}

/** Runs the main looper until done() holds, as answers arrive from the server's threads. */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
