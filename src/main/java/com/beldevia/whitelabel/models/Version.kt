package com.beldevia.whitelabel.models

/**
 * The answer of the version check: update 0 is current, 1 an optional update, other a forced one.
 */
class Version(
    var update: Int = 0,
    var apiVersion: String? = null,
    var regionUrl: String? = null
)
