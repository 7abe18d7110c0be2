package com.beldevia.whitelabel.models

import java.io.Serializable

/**
 * A fleet's own link in the drawer menu.
 */
class ExtraMenuItemData(
    var name: String = "",
    var url: String? = null
) : Serializable
