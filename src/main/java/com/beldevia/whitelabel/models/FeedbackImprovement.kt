package com.beldevia.whitelabel.models

/**
 * A chip offered under the stars after a ride.
 */
class FeedbackImprovement(
    var id: Int = 0,
    var name: String? = null
)
