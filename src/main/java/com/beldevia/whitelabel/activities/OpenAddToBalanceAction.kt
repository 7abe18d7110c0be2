/*
 * Opens AddToBalanceFragment through the activity's navigate, with a bundle whose fragment_type
 * argument is "backend".
 */
package com.beldevia.whitelabel.activities

import android.os.Bundle
import com.beldevia.whitelabel.fragments.AddToBalanceFragment

internal class OpenAddToBalanceAction(
    private val activity: HomeActivity,
) : () -> Unit {
    override fun invoke() {
        val bundle =
            Bundle().apply {
                putString("fragment_type", "backend")
            }
        activity.navigate(AddToBalanceFragment::class.java, bundle)
    }
}
