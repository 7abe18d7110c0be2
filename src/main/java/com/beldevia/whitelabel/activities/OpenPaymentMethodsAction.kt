/*
 * Opens PaymentMethodsFragment through the activity's navigate, passing a bundle that sets
 * fragment_type to "backend".
 */
package com.beldevia.whitelabel.activities

import android.os.Bundle
import com.beldevia.whitelabel.fragments.PaymentMethodsFragment

internal class OpenPaymentMethodsAction(
    private val activity: HomeActivity,
) : () -> Unit {
    override fun invoke() {
        val bundle =
            Bundle().apply {
                putString("fragment_type", "backend")
            }
        activity.navigate(PaymentMethodsFragment::class.java, bundle)
    }
}
