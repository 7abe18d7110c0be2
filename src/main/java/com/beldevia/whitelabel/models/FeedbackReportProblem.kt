package com.beldevia.whitelabel.models

/**
 * A category a problem report can be filed under; order places it among the others.
 */
class FeedbackReportProblem(
    var id: String = "",
    var name: String = "",
    var order: Int = 0
)
