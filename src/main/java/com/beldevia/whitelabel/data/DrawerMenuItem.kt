package com.beldevia.whitelabel.data

/** A row of Home's drawer menu: an icon (or an emoji for a fleet's extra link) and its title. */
class DrawerMenuItem(val icon: Int?, val title: String, val emoji: String = "")
