// Stand-in for the Stripe Android SDK's GooglePayConfig (see Stripe.kt): the Google Pay
// tokenization specification naming Stripe as gateway, with the key PaymentConfiguration keeps.
package com.stripe.android

import android.content.Context
import org.json.JSONObject

class GooglePayConfig(context: Context) {
    /**
     * Empty key before init here; Stripe's throws instead.
     */
    val tokenizationSpecification: JSONObject
        get() = JSONObject().put("type", "PAYMENT_GATEWAY").put(
            "parameters", JSONObject().put("gateway", "stripe")
                .put("stripe:publishableKey", PaymentConfiguration.instance?.publishableKey ?: "")
        )
}
