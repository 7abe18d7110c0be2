/*
 * Generic serializable wrapper whose one required field, data, holds a value of type T.
 */
package com.yandex.pay.core.models.dto

import kotlinx.serialization.Serializable

@Serializable
class Payload<T>(
    val data: T
)
