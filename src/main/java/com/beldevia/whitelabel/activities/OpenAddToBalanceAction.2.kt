package com.beldevia.whitelabel.activities

import android.os.Bundle
import com.beldevia.whitelabel.fragments.AddToBalanceFragment

internal class OpenAddToBalanceAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        val args = Bundle()
        // Sets the same "backend" fragment_type that the payment-methods action passes.
        args.putString("fragment_type", "backend")
        activity.navigate(AddToBalanceFragment::class.java, args)
    }
}
