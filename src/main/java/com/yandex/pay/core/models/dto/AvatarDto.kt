/*
 * Serializable pair of avatar image URLs; a missing field decodes to null.
 */
package com.yandex.pay.core.models.dto

import kotlinx.serialization.Serializable

@Serializable
class AvatarDto(
    val lodpiUrl: String? = null,
    val hidpiUrl: String? = null
)
