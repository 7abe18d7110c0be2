// Stand-in for the Stripe Android SDK (com.stripe:stripe-android, billing; not used for real here):
// the members the app calls. Billing: a payment method is declined unless a test's own call sets
// Stripe.declined = false, and no payment is ever confirmed (nothing is charged).
package com.stripe.android

import android.content.Context
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

class Stripe(context: Context, private val publishableKey: String) {

    /** Turns card or Google Pay details into a payment method; declined here unless a test allows it. */
    @JvmOverloads
    fun createPaymentMethod(
        paymentMethodCreateParams: PaymentMethodCreateParams,
        idempotencyKey: String? = null,
        callback: ApiResultCallback<PaymentMethod>
    ) {
        // Answers synchronously, before returning; Stripe's calls back later on the main thread.
        // The id hashes the params object.
        if (declined) callback.onError(IllegalStateException("Your card was declined."))
        else callback.onSuccess(PaymentMethod("pm_" + paymentMethodCreateParams.hashCode().toUInt().toString(16)))
    }

    /** Would confirm a payment intent: nothing is charged here. */
    @JvmOverloads
    fun confirmPayment(fragment: Fragment, confirmPaymentIntentParams: ConfirmPaymentIntentParams, stripeAccountId: String? = null) {
    }

    companion object {
        /** Only a test's own call may set this to false. */
        @JvmStatic
        var declined = true
    }
}

interface ApiResultCallback<ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
