/*
 * Single callback that passes a chosen list position back to its owner.
 */
package com.beldevia.whitelabel.listeners

/** Hears the position chosen in a list; -1 when nothing is chosen. */
interface OnSelectListener {
    fun onSelect(position: Int)
}
