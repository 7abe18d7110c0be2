package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * Which features a fleet has; the app reads none of them yet.
 */
class HAS : Serializable
