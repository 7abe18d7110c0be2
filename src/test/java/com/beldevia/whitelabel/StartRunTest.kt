/*
 * Walks the app from its launcher activity through at most six activities. Each activity is built
 * and set up by Robolectric and given six seconds of looper time. Its texts and picture are then
 * captured, along with any dialog still showing. The next intent it started becomes the following
 * activity. Capture collects visible texts depth-first, reading Compose roots through their
 * semantics and TextViews directly, and draws the root view into a PNG file.
 */
package com.beldevia.whitelabel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the stand-in server, then the app's launcher activity as the OS starts it, location
 * granted; every activity it starts is followed. Each screen's visible texts are printed and its
 * picture saved under target/screens/. Run: mvn test -Dtest=StartRunTest
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartRunTest {
    @get:Rule val standIn = StandIn()

    @Test fun start() {
        val app = App.instance
        // The same grants and GPS fix as grantLocation().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(yerevan())
        // Resolved from the package's launcher activity; if it is null the loop never runs and
        // nothing is captured.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var n = 0
        // The cap of six ends a chain of activities that keep starting one another.
        while (intent != null && n < 6) {
            // The class is loaded by name from the intent's component, which must be explicit
            // because of !!; setup() takes the activity through create, start, resume and visible.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            repeat(60) { // 6 s of the app's clock, real time for the server's answers
                // All 60 rounds always run, with no condition checked, so every screen is captured
                // at the same point.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(30)
            }
            // n is bumped before naming, so the files read 1-Name, 2-Name and so on, and the
            // dialog below reuses that number.
            show(activity, "${++n}-${activity.javaClass.simpleName}")
            // Only the newest dialog is captured, and only while it is still showing, drawn from
            // its window's decor view.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { show(it.window!!.decorView, "$n-dialog") }
            // nextStartedActivity removes the intent from the queue; null ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity, name: String) = show(activity.window.decorView, name)

    private fun show(root: View, name: String) {
        println("== $name: " + texts(root).joinToString(" | "))
        // coerceAtLeast(1) is there because createBitmap throws for a zero width or height, as
        // with a view that was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The folder comes from the screens.dir system property, or target/screens under the
        // working directory by default; mkdirs does nothing if it already exists.
        val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        // The quality value 100 has no effect for PNG, which is lossless.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view contributes nothing, and neither does its subtree.
        !view.isShown -> emptyList()
        // Compose roots are read through merged semantics, so texts merged into a parent node
        // appear there; one Text entry can hold several strings.
        view is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(true)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        // Blank TextViews are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
