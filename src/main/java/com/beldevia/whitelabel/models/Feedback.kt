package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * The review left for a ride; only its presence is read.
 */
class Feedback(
    var star: Int? = null
) : Serializable
