package com.beldevia.whitelabel.models

/**
 * An end-ride refusal for the wrong zone (errorCode 1002015); extraCode is the server's own code.
 */
class WrongZoneErrorModel(
    var errorCode: String? = null,
    var extraCode: Int = 0,
    var message: String? = null
)
