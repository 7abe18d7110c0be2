package com.beldevia.whitelabel.models

/**
 * The user's money and passes.
 */
class Wallet(
    var balance: Double? = null,
    var currency: Currency? = null,
    var balanceMinAmount: Double? = null,
    var balanceMaxAmount: Double? = null,
    var balances: List<AmountForBalance>? = null,
    var paymentMethods: List<PaymentMethod> = emptyList(),
    val userPlans: List<UserMembership>? = null,
    var memberships: List<Membership>? = null
)
