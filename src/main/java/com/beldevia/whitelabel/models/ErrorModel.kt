package com.beldevia.whitelabel.models

/**
 * One entry of extra.errorMessages.
 */
class ErrorModel(
    var message: String? = null
)
