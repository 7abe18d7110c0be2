/*
 * Declares fixed notice dialogs that differ only in their title and message resources, all built
 * on NoticeDialog.
 */
package com.beldevia.whitelabel.dialogs

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.beldevia.whitelabel.R

/** A dialog with a title, a message and OK. */
open class NoticeDialog(private val title: Int, private val message: Int) : AppDialog() {
    /**
     * The title and message are string resource ids given by each subclass. The OK button has no
     * listener, so it only closes the alert.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).create()
}

/** A tap on a red zone of the map: no riding or parking there. */
class RedZoneDialog(context: Context) : NoticeDialog(R.string.red_zone_title, R.string.red_zone_text)

/** The ride's vehicle stands in a red zone: it must be brought back to a green one. */
class RedToGreenZoneDialog : NoticeDialog(R.string.red_to_green_zone_title, R.string.red_to_green_zone_text)

/** The partnership offer: run the service in your own city. */
class BusinessInvestmentDialog(context: Context) : NoticeDialog(R.string.business_investment_title, R.string.business_investment_text)
