/*
 * Two-button dialog callback, generic over the type that identifies its item.
 */
package com.beldevia.whitelabel.listeners

/** The two buttons of a dialog; id tells which item the dialog was about. */
interface DialogActionListener<T> {
    fun onPositiveBtnClick(id: T)
    fun onNegativeBtnClick(id: T)
}
