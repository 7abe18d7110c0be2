/*
 * Shows the fixed terms of service string in the shared fragment_text layout, with
 * accept_terms_part_1 as the screen name.
 */
package com.beldevia.whitelabel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldevia.whitelabel.R

/** The rules for using the fleet's vehicles (opened from the sign-in screen's terms line). */
class TermOfServiceFragment : AppFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = R.string.accept_terms_part_1
    }

    /**
     * Keeps no state; the text is set right after inflating.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_text, container, false).apply {
            findViewById<TextView>(R.id.text).setText(R.string.terms_of_service_text)
        }
}
