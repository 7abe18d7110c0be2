/*
 * Checks both modes of UpdateFragment by opening it with extra_update 4 and then 5 through the
 * shared open() helper. In the first mode it shows the required text, hides Later and sends Update
 * to the market URI for the app's package. In the second it shows the optional text, and Later
 * goes on to HomeActivity.
 */
package com.beldevia.whitelabel

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.beldevia.whitelabel.fragments.UpdateFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    // J4
    @Test fun forcedAndOptionalUpdates() {
        // open() returns the host, whose views and started intents are then checked.
        val forced = open(UpdateFragment::class.java, Bundle().apply { putInt("extra_update", 4) })
        assertEquals(App.instance.getString(R.string.update_required), forced.findViewById<TextView>(R.id.update_text).text)
        assertEquals(View.GONE, forced.findViewById<View>(R.id.later_btn).visibility)
        forced.findViewById<View>(R.id.update_btn).performClick()
        // nextStartedActivity removes the intent from the host's queue, so each check sees only
        // what its own click started.
        assertEquals("market://details?id=com.beldevia.whitelabel", shadowOf(forced).nextStartedActivity.dataString)

        val optional = open(UpdateFragment::class.java, Bundle().apply { putInt("extra_update", 5) })
        assertEquals(App.instance.getString(R.string.update_optional), optional.findViewById<TextView>(R.id.update_text).text)
        optional.findViewById<View>(R.id.later_btn).performClick()
        // Later leads on to Home instead of the store.
        assertEquals("com.beldevia.whitelabel.activities.HomeActivity", shadowOf(optional).nextStartedActivity.component!!.className)
    }
}
