/*
 * Checks that the generic Payload, decoded with the avatar serializer, reads both avatar URLs when
 * they are present and leaves each one null when the data object is empty, so neither field is
 * required.
 */
package com.beldevia.whitelabel

import com.yandex.pay.core.models.dto.AvatarDto
import com.yandex.pay.core.models.dto.Payload
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PayloadTest {
    /**
     * The outer serializer takes the inner one for its data field.
     */
    private val serializer = Payload.serializer(AvatarDto.serializer())

    @Test
    fun avatarPayloadDecodesWithAndWithoutUrls() {
        val full = Json.decodeFromString(serializer, """{"data":{"lodpiUrl":"a.png","hidpiUrl":"b.png"}}""")
        assertEquals("a.png", full.data.lodpiUrl)
        assertEquals("b.png", full.data.hidpiUrl)
        val empty = Json.decodeFromString(serializer, """{"data":{}}""")
        assertNull(empty.data.lodpiUrl)
        assertNull(empty.data.hidpiUrl)
    }
}
