/*
 * Turns a vehicle-name callback into a clipboard copy through the hosting HomeActivity.
 */
package com.beldevia.whitelabel.activities

internal class CopyVehicleNameAction(
    private val activity: HomeActivity,
) : (String) -> Unit {
    override fun invoke(vehicleName: String) {
        activity.copyTextToClipboard(vehicleName)
    }
}
