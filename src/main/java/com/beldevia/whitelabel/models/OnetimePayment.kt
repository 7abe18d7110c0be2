/*
 * Mirrors a two-level answer: clientSecret beside a nested Payment object, whose fee arrives as a
 * string and amount as a number.
 */
package com.beldevia.whitelabel.models

/**
 * A one-time payment the server opened for Google Pay: the Stripe client secret to confirm it
 * with, and the payment with its fee.
 */
class OnetimePayment(
    var clientSecret: String = "",
    var payment: Payment = Payment()
) {
    class Payment(
        var id: String = "",
        var amount: Double = 0.0,
        var fee: String = "0"
    )
}
