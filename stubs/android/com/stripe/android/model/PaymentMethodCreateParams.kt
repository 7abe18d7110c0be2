// Stand-in for the Stripe Android SDK's PaymentMethodCreateParams (see ../Stripe.kt): the Google
// Pay answer a payment method is made from.
package com.stripe.android.model

import org.json.JSONObject

class PaymentMethodCreateParams private constructor(val googlePayPaymentData: JSONObject) {
    companion object {
        @JvmStatic
        fun createFromGooglePay(googlePayPaymentData: JSONObject) = PaymentMethodCreateParams(googlePayPaymentData)
    }
}
