// Stand-in for the Stripe Android SDK's ConfirmPaymentIntentParams (see ../Stripe.kt).
package com.stripe.android.model

class ConfirmPaymentIntentParams private constructor(val paymentMethodId: String, val clientSecret: String) {
    var setupFutureUsage: SetupFutureUsage? = null

    /**
     * This stub offers only OffSession, while the Stripe SDK's SetupFutureUsage also has
     * OnSession.
     */
    enum class SetupFutureUsage { OffSession }

    companion object {
        @JvmStatic
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String) =
            ConfirmPaymentIntentParams(paymentMethodId, clientSecret)
    }
}
