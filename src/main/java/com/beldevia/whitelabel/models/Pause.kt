/*
 * Holds one pause within a ride as a serializable value; every field is optional and defaults to
 * null.
 */
package com.beldevia.whitelabel.models

import java.io.Serializable
import java.util.Date

data class Pause (
    val status: Int? = null,
    val _id: String? = null,
    val startTime: Date? = null,
    val endTime: Date? = null,
    val location: VLocation? = null,
    val maxMinute: Int? = null,
    val duration: Long? = null
) : Serializable
