package com.beldevia.whitelabel.activities

import android.os.Bundle
import com.beldevia.whitelabel.fragments.PaymentMethodsFragment

internal class OpenPaymentMethodsAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        val args = Bundle()
        // Opens payment methods with fragment_type "backend", as the balance action does.
        args.putString("fragment_type", "backend")
        activity.navigate(PaymentMethodsFragment::class.java, args)
    }
}
