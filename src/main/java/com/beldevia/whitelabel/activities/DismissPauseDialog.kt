package com.beldevia.whitelabel.activities

/**
 * Click handler for pause ride dialog cancel button.
 */
internal class DismissPauseDialog(
    private val activity: HomeActivity
) : () -> Unit {

    override fun invoke(): Unit {
        // Only hides the dialog. The ride is left as it was.
        activity.viewModel.shouldShowPauseDialog.value = false
    }
}
