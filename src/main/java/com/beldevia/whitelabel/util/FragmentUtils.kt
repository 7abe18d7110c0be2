/*
 * Shows a one-button alert naming the smallest allowed amount, four times the fee, formatted in
 * the currency. For example, a fee of 0.5 puts 2.0 through the price formatter.
 */
package com.beldevia.whitelabel.util

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.Currency

/** Tells that a Google Pay payment must be at least four times its fee. */
fun Fragment.showInvalidAmountDialog(fee: Double, currency: Currency?) {
    AlertDialog.Builder(requireContext())
        .setMessage(getString(R.string.invalid_amount, StringUtils.convertPriceDoubleToString(fee * 4, currency)))
        .setPositiveButton(R.string.ok, null)
        .show()
}
