/*
 * Hosts one fragment. On first creation it builds the class named in EXTRA_FRAGMENT, hands it
 * EXTRA_ARGS and commits it into fragment_container. Back, from the system or from the toolbar's
 * up arrow, is offered to that fragment first, and the activity finishes when the fragment does
 * not handle it.
 */
package com.beldevia.whitelabel.activities

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.fragments.AppFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows one screen (an AppFragment named in the intent) under a toolbar.
 */
@AndroidEntryPoint(AppActivity::class)
class FragmentHostActivity : Hilt_FragmentHostActivity() {

    /**
     * Looked up on each use, so it follows the fragment the manager restored after recreation.
     */
    private val fragment: AppFragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? AppFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would make a second copy.
        if (savedInstanceState == null) {
            // !! throws when the intent names no fragment.
            val screen = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            screen.arguments = intent.getBundleExtra(EXTRA_ARGS) ?: Bundle()
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, screen).commitNow()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Finishes when there is no AppFragment or its onBackPressed returns false.
                if (fragment?.onBackPressed() != true) finish()
            }
        })
    }

    override fun onRestart() {
        super.onRestart()
        fragment?.onRestart()
    }

    /** Titles the toolbar with the screen's name, or hides it for screens that have none. */
    fun showToolbar(screen: AppFragment) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.visibility = if (screen.isToolbarEnabled) View.VISIBLE else View.GONE
        // A name of 0 means the screen has none, so the title is left empty.
        title = if (screen.name != 0) getString(screen.name) else ""
    }

    companion object {
        const val EXTRA_FRAGMENT = "fragment"
        const val EXTRA_ARGS = "args"
    }
}
