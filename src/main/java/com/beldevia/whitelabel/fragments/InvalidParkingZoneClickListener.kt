/*
 * Keeps a reference to the lock screen it answers for, and acts only through that screen's
 * methods.
 */
package com.beldevia.whitelabel.fragments

import com.beldevia.whitelabel.listeners.DialogActionListener
import com.beldevia.whitelabel.models.Ride

/**
 * The lock screen's answers to the invalid-parking dialog: end the ride where the vehicle stands
 * (a forced end), or stay on the screen while it is moved.
 */
class InvalidParkingZoneClickListener(private val fragment: LockBikeFragment) : DialogActionListener<Ride?> {
    /**
     * Opens the end-ride screen for a result, with bike arguments built from true and null. The
     * result returns to the lock screen's onActivityResult under request code 10257.
     */
    override fun onPositiveBtnClick(id: Ride?) =
        fragment.navigateForResult(EndRideFragment::class.java, fragment.createBikeArgs(true, null), 10257)

    override fun onNegativeBtnClick(id: Ride?) {}
}
