/*
 * Lets code handle any listed model alike through its mutable id.
 */
package com.beldevia.whitelabel.models

/**
 * Anything listed by id.
 */
interface Item {
    var id: String
}
