/*
 * Helpers shared by the Robolectric tests for reaching screens and reading what they show.
 * Fragment screens run inside FragmentHostActivity, so the helpers open them through its intent
 * and read the next screen from the EXTRA_FRAGMENT extra of the started intent. Compose content is
 * read through each root's merged semantics tree, taken from views directly under the content
 * frame, from every root in the window, or from showing dialogs as well. The waiting helpers keep
 * the main looper running until a condition holds. follow() plays out a screen opened for a result
 * and hands that result back.
 */
package com.beldevia.whitelabel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import com.beldevia.whitelabel.activities.AppActivity
import com.beldevia.whitelabel.activities.FragmentHostActivity
import com.beldevia.whitelabel.activities.HomeActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Opens a screen the way the app does: the fragment in its host activity. */
fun open(screen: Class<*>, args: Bundle? = null): FragmentHostActivity =
    Robolectric.buildActivity(FragmentHostActivity::class.java, AppActivity.intentFor(App.instance, screen, args)).setup().get()

/**
 * The cast is unchecked, so a wrong T or a missing fragment fails only where the result is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> FragmentHostActivity.screen(): T = supportFragmentManager.findFragmentById(R.id.fragment_container) as T

/** The screen the activity opened next (fragment class name) and its arguments, once it has. */
fun Activity.nextScreen(): Pair<String?, Bundle?> {
    // Peeking leaves the intent queued until one exists; the next line then takes it off the
    // queue.
    awaitMain { shadowOf(this).peekNextStartedActivity() != null }
    val intent = shadowOf(this).nextStartedActivity
    // Either part is null when the intent lacks that extra.
    return intent.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT) to intent.getBundleExtra(FragmentHostActivity.EXTRA_ARGS)
}

/** The texts drawn by Compose overlays (Util.showError) over the activity. */
fun Activity.overlayTexts(): List<String> =
    findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<ComposeView>()
        .flatMap { (it.getChildAt(0) as RootForTest).semanticsOwner.getAllSemanticsNodes(true) }
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }.toList()

/** The class of the activity this one started next (the fragment's name for a fragment screen). */
fun Activity.nextActivity(): String? {
    var name: String? = null
    awaitMain {
        // nextStartedActivity removes the intent it returns, so each poll consumes one; an intent
        // with neither the extra nor a component is dropped and the wait goes on.
        val intent = shadowOf(this).nextStartedActivity
        // The fragment name wins, and an intent without one falls back to its component's class
        // name.
        name = intent?.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT) ?: intent?.component?.className
        name != null
    }
    return name
}

/** Lets the app's clock run (delayed posts) while the server answers. */
fun runFor(millis: Long) = repeat((millis / 100).toInt()) {
    // Each step moves the looper clock 100 ms and runs whatever came due, so runFor(1000) makes 10
    // steps, while values under 100 make none.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // The real 20 ms pause gives the server's threads time to answer between steps, so
    // runFor(1000) also takes about 200 ms of wall time.
    Thread.sleep(20)
}

/** The nodes a Compose view draws, merged as a user taps them. */
fun ComposeView.nodes(): List<SemanticsNode> = (getChildAt(0) as RootForTest).semanticsOwner.getAllSemanticsNodes(true)

/**
 * A node without a Text property gives an empty list.
 */
fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

fun ComposeView.texts(): List<String> = nodes().flatMap { it.texts() }

/** Taps the clickable node that shows text. */
fun ComposeView.tap(text: String) {
    // first throws if no clickable node shows the text; the click action is invoked directly, with
    // no touch event.
    nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
}

/** Anna, back on her phone (the introduction already seen). */
fun signIn() {
    App.instance.userManager.setToken("anna-token")
    // Marks the introduction as already seen.
    App.instance.storage.setBoolean("open_introduction", false)
}

/** Home as the launcher opens it, once getUserData has chosen the panel. */
fun openHome(intent: Intent? = null): ActivityController<HomeActivity> {
    // Location is granted first; the helper then waits until the view model has posted a view
    // state.
    grantLocation()
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        .also { home -> awaitMain { home.get().viewModel.viewState.value != null } }
}

/** Runs the main looper with its clock (Compose draws on frames) until done() holds. */
fun settle(done: () -> Boolean) = awaitMain {
    // Each check advances the clock 50 ms, so frame-driven Compose work runs before done() is
    // evaluated.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    done()
}

/**
 * Walks the view tree depth first, taking this view if it is a Compose root and then every root
 * below it, nested ones included.
 */
private fun View.composeRoots(): List<RootForTest> = (if (this is RootForTest) listOf(this) else emptyList()) +
    ((this as? ViewGroup)?.children?.flatMap { it.composeRoots() }?.toList() ?: emptyList())

/** The Compose nodes of the activity's window (nested roots too) and of the dialogs shown over it. */
fun Activity.allNodes(): List<SemanticsNode> =
    (listOf(window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
        .flatMap { it.composeRoots() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

fun Activity.allTexts(): List<String> = allNodes().flatMap { it.texts() }

/** Taps the clickable Compose node that shows text, in the activity or a dialog over it. */
fun Activity.tapText(text: String) {
    allNodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
    // Idling runs what the tap posted.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Runs the screen the activity opened for a result (doing what the user does there) until it
 * finishes, and hands its result back.
 */
fun Activity.follow(user: Activity.() -> Unit = {}): Activity {
    // Waits until a start for a result is recorded, then takes it off the queue.
    awaitMain { shadowOf(this).peekNextStartedActivityForResult() != null }
    val started = shadowOf(this).nextStartedActivityForResult
    // The started intent is built into a host activity, so this assumes the screen opened is a
    // fragment screen.
    val next = Robolectric.buildActivity(FragmentHostActivity::class.java, started.intent).setup().get()
    next.user()
    awaitMain { next.isFinishing }
    // Passing back the same intent with the screen's result code and data runs the caller's result
    // handling as if it returned from that screen.
    shadowOf(this).receiveResult(started.intent, shadowOf(next).resultCode, shadowOf(next).resultIntent)
    return next
}
