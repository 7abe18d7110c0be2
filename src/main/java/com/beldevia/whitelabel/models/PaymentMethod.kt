package com.beldevia.whitelabel.models

/**
 * A saved card. gateway 15 pays through a web page (bindingID); the others charge at once.
 */
class PaymentMethod(
    var id: String = "",
    var isDefault: Boolean = false,
    var brand: String? = null,
    val cardNumber: String? = null,
    var gateway: Int = 0,
    var bindingID: String? = null,
    var network: String? = null
)
