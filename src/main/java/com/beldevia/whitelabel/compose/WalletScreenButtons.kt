/*
 * Each public label delegates to WalletButtonLabel, which fills the row with the title and ends it
 * with a chevron, both in the passed colour.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R

/** The labels of the wallet's ride-pass, payment-method and coupon buttons, in the fleet's colour. */
@Composable
fun RowScope.PlansTitle(primaryColor: Color) = WalletButtonLabel(R.string.ride_passes, primaryColor)

@Composable
fun RowScope.PaymentsButtonContent(primaryColor: Color) = WalletButtonLabel(R.string.payment_methods, primaryColor)

@Composable
fun RowScope.CouponButtonContent(primaryColor: Color) = WalletButtonLabel(R.string.add_coupon, primaryColor)

/**
 * text is a string resource id, resolved at composition.
 */
@Composable
private fun RowScope.WalletButtonLabel(text: Int, primaryColor: Color) {
    // weight(1f) makes the title take the remaining width, so the chevron stays at the row's end.
    Text(
        modifier = Modifier.weight(1f), text = stringResource(text), color = primaryColor,
        fontSize = 16.sp, fontWeight = FontWeight(500)
    )
    Text(text = "›", color = primaryColor, fontSize = 20.sp)
}
