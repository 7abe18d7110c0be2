// Stand-in for the Stripe Android SDK's PaymentMethod (see ../Stripe.kt).
package com.stripe.android.model

class PaymentMethod(@JvmField val id: String?)
