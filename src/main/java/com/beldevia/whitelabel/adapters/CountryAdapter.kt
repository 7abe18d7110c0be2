/*
 * Rows and isoCodes share positions: row i is built from country_names[i] and phone_code[i], and
 * indexOf finds i through country_codes. The three arrays must therefore stay in the same order
 * and length.
 */
package com.beldevia.whitelabel.adapters

import android.content.Context
import android.widget.ArrayAdapter
import com.beldevia.whitelabel.R

/**
 * The countries to pick a calling code from, "Name (+code)", in the order of the arrays
 * country_codes, phone_code and country_names.
 */
class CountryAdapter(context: Context?) : ArrayAdapter<String>(context!!, android.R.layout.simple_spinner_item) {
    private val isoCodes = context!!.resources.getStringArray(R.array.country_codes).toList()

    init {
        val names = context!!.resources.getStringArray(R.array.country_names)
        val phoneCodes = context.resources.getStringArray(R.array.phone_code)
        // e.g. the name Spain with the code 34 gives "Spain (+34)"; a phone_code array shorter
        // than the names throws.
        addAll(names.mapIndexed { i, name -> "$name (+${phoneCodes[i]})" })
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    /** The position of the country with this ISO code, -1 when it is not listed. */
    fun indexOf(isoCode: String): Int = isoCodes.indexOf(isoCode)
}
