package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * code is the numeric ISO 4217 code ("051"), text the letter code ("AMD").
 */
class Currency(
    var code: String? = null,
    var text: String? = null,
    var symbol: String? = null
) : Serializable
