package com.beldevia.whitelabel.models

/**
 * What verifyUser answers under data.loginData.
 */
class LoginData(
    var userId: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var token: String? = null,
    var email: String? = null,
    var phoneNumber: String? = null,
    var isHasAvatar: Boolean = false,
    var role: Int? = null
)
