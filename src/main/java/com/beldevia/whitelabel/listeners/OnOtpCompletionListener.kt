/*
 * Receives the whole one-time code as a single string.
 */
package com.beldevia.whitelabel.listeners

/** Hears a one-time code once all its digits are typed. */
interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String)
}
