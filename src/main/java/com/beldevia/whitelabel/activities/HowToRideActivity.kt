/*
 * A back callback is registered, so back never just finishes this screen. Back and the screen's
 * own close action both call navigateHome, which brings Home forward and finishes this activity.
 */
package com.beldevia.whitelabel.activities

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import com.beldevia.whitelabel.compose.HowToRideScreen

/**
 * How to ride. Home opens it and closes itself: right after sign-up with "fromRegister", later
 * from the drawer. Closing it (its buttons or back) goes on to Home.
 */
class HowToRideActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this) { navigateHome() }
        // fromRegister is false when the extra is missing.
        setContent { HowToRideScreen(intent.getBooleanExtra("fromRegister", false)) { navigateHome() } }
    }
}
