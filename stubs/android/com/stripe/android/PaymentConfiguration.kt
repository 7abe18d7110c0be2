// Stand-in for the Stripe Android SDK's PaymentConfiguration (see Stripe.kt): keeps the key.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        internal var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            // Memory only; Stripe's also persists the key.
            instance = PaymentConfiguration(publishableKey)
        }
    }
}
