/*
 * option holds the string form of each way.
 */
package com.beldevia.whitelabel.data

/** How a fleet lets users confirm their number (Fleet.verificationOptions). */
enum class VerificationOption(val option: String) {
    FLASH_CALL("call"),
    SMS("sms")
}
