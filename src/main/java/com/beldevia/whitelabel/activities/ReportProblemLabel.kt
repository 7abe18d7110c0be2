/*
 * Draws the report-problem text, underlined and in the activity's primary colour, for placement
 * inside a Row.
 */
package com.beldevia.whitelabel.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import com.beldevia.whitelabel.R

@Composable
private fun RowScope.ReportProblemLabel(activity: HomeActivity) {
    // The RowScope receiver limits callers to Row content, though the label itself uses no row
    // modifiers.
    Text(
        text = stringResource(R.string.drawer_menu_report_problem),
        color = activity.primaryColor,
        textDecoration = TextDecoration.Underline,
    )
}
