/*
 * Every code point of the word must be a symbol, a surrogate or one of the listed values, so an
 * empty word is never an emoji.
 */
package com.beldevia.whitelabel.util

/** Whether the word is an emoji (a fleet's menu link may start with one). */
fun isEmoji(word: String): Boolean =
    word.isNotEmpty() && word.codePoints().allMatch {
        Character.getType(it) == Character.OTHER_SYMBOL.toInt() || Character.getType(it) == Character.SURROGATE.toInt() ||
            it == 0x200D || it in 0xFE00..0xFE0F || it in 0x1F3FB..0x1F3FF
    }
