/*
 * Renders a wallet screen as stateless Compose UI: the caller passes in the balance text,
 * currency, plan list and rates, plus one callback for each tappable area, and WalletScreenView
 * lays these out as a column of cards. While isLoading is true, only a centred progress spinner is
 * drawn. Plan rows come from UserPlanView and rate rows come from RateItemView. The ride-passes
 * card header and the last plan row share the corner rounding, so whichever element sits at the
 * bottom draws the card's rounded bottom. PreviewWalletScreenView feeds the screen fixed sample
 * data.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.Currency
import com.beldevia.whitelabel.models.Fleet
import com.beldevia.whitelabel.models.Membership
import com.beldevia.whitelabel.models.Rate
import com.beldevia.whitelabel.models.UserMembership
import com.beldevia.whitelabel.util.ImageUtils
import com.beldevia.whitelabel.util.StringUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Builds fixed sample data and renders the non-loading state, so the full card layout can be
 * inspected in the IDE preview.
 */
@Composable
@Preview
fun PreviewWalletScreenView() {
    // Both expiry dates are set to the moment of construction, so the later fresh Date() in
    // UserPlanView is not strictly after them. Both rows therefore render dimmed at 0.3 alpha and
    // read "0 Day". The icon comes from the nested plan.type: the first row (5) gets the electric
    // scooter icon and the second (10) gets the bike icon. The outer type field is not read by the
    // view.
    val plans = listOf(
        UserMembership().apply {
            this.fleet = Fleet().apply { this.name = "Sample Fleet" };
            this.planExpiryDate = Date();
            this.remainingRidesCount = 10;
            this.type = 5;
            this.plan = Membership().apply {
                this.type = 5
            }
        },
        UserMembership().apply {
            this.fleet = Fleet().apply { this.name = "Sample Fleet" };
            this.planExpiryDate = Date();
            this.remainingRidesCount = 5;
            this.type = 15;
            this.plan = Membership().apply {
                this.type = 10
            }
        }
    )
    // The currency is used only to format the rate prices through StringUtils. The balance string
    // is displayed without it.
    val vehicleCurrency = Currency().apply {
        this.code = "051"
        this.text = "AMD"
        this.symbol = "$"
    }
    // The four vehicle types 5, 10, 15 and 25 exercise every explicit branch of RateItemView's
    // icon mapping. RateItemView reads scanPrice and ridePrice, so the rideMinute values set here
    // do not appear in the rendered text.
    val rates = listOf(
        Rate().apply {
            vehicleType = 5
            scanPrice = 50.0
            rideMinute = 20.0
        },
        Rate().apply {
            vehicleType = 10
            scanPrice = 50.0
            rideMinute = 20.0
        },
        Rate().apply {
            vehicleType = 15
            scanPrice = 50.0
            rideMinute = 20.0
        },
        Rate().apply {
            vehicleType = 25
            scanPrice = 50.0
            rideMinute = 20.0
        }
    )
    // Balance is passed as a ready-made string and is shown exactly as given, with no currency
    // formatting or grouping applied.
    WalletScreenView(
        modifier = Modifier.fillMaxWidth(),
        isLoading = false,
        balance = "476836",
        currency = vehicleCurrency,
        userPlans = plans,
        rates = rates,
        primaryColor = primaryColor,
        onAddBalanceClicked = {},
        onRidePassesClicked = {},
        onPaymentMethodsClicked = { },
        onAddCouponCodeClicked = { },
        onPlanClicked = {}
    )
}

/**
 * Holds no state of its own: every tap is forwarded to a caller-supplied lambda, and the screen
 * only changes when the caller recomposes it with new arguments.
 */
@Composable
fun WalletScreenView(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    balance: String,
    currency: Currency,
    userPlans: List<UserMembership>,
    rates: List<Rate>,
    primaryColor: Color,
    onAddBalanceClicked: () -> Unit,
    onRidePassesClicked: () -> Unit,
    onPaymentMethodsClicked: () -> Unit,
    onAddCouponCodeClicked: () -> Unit,
    onPlanClicked: (UserMembership) -> Unit
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Loading replaces the whole content rather than overlaying it, so no buttons can be
        // tapped while the spinner shows.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = primaryColor
                )
            }
        } else {
            // Cards are stacked in a fixed order: balance, ride passes with plan rows, payment
            // methods, coupon, then the rates heading and rates card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    // Modifier order matters here: the first padding leaves a margin outside the
                    // pill, clip and background then draw the rounded grey pill, and the last
                    // padding sets the space between the pill edge and the icon and label.
                    Row(
                        modifier = Modifier
                            .padding(start = 18.dp, top = 20.dp)
                            .clip(RoundedCornerShape(50))
                            .background(textBGGrey)
                            .padding(horizontal = 27.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_new_wallet),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                        Text(
                            modifier = Modifier.padding(start = 13.dp),
                            text = stringResource(R.string.my_balance),
                            color = Color(0xFF434343),
                            fontSize = 14.sp
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(18.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = balance,
                            color = Color(0xFF434343),
                            fontSize = 22.sp,
                            fontWeight = FontWeight(600)
                        )
                        Button(
                            onClick = { onAddBalanceClicked() },
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = primaryColor),
                            contentPadding = PaddingValues(all = 0.dp)
                        ) {
                            // walletScreenAddCashLabel() returns content that is invoked with the
                            // Button's RowScope as receiver, so it lays out inside the button's
                            // row. Because contentPadding is zero, the label's own padding alone
                            // sets the button's size.
                            walletScreenAddCashLabel()(this)
                        }
                    }
                }
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    // The header rounds all four corners only when the card holds nothing else.
                    // With one or more plans, its bottom corners are square, and the last
                    // UserPlanView row draws the rounded bottom instead. For example, with an
                    // empty list the press ripple is fully rounded, while with three plans it is
                    // rounded only at the top.
                    TextButton(
                        onClick = { onRidePassesClicked() },
                        modifier = Modifier
                            .fillMaxWidth(),
                        // Bottom corners are rounded only when no plans are listed below
                        shape = RoundedCornerShape(
                            topStart = 20.dp,
                            topEnd = 20.dp,
                            bottomEnd = if (userPlans.isNotEmpty()) 0.dp else 20.dp,
                            bottomStart = if (userPlans.isEmpty()) 20.dp else 0.dp
                        ),
                        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 13.dp),
                    ) {
                        PlansTitle(
                            primaryColor
                        )
                    }

                    // The divider separates the header from the first plan, so it is skipped when
                    // there are no plan rows to separate.
                    if (userPlans.isNotEmpty()) {
                        Divider(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 22.dp),
                            color = textBGGrey
                        )
                    }

                    // isLast marks only the final row. With three plans only index 2 gets rounded
                    // bottom corners, and with a single plan index 0 is both first and last. Each
                    // row reports its own UserMembership back through onPlanClicked.
                    userPlans.forEachIndexed { index, userPlan ->
                        UserPlanView(
                            plan = userPlan,
                            isLast = index == userPlans.size - 1,
                            onPlanClicked = { onPlanClicked(it) })
                    }
                }
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    // The shape passed to TextButton controls the outline of its press feedback
                    // inside the card; here only the top-start corner is rounded.
                    TextButton(
                        onClick = { onPaymentMethodsClicked() },
                        modifier = Modifier
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(topStart = 20.dp),
                        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 13.dp),
                    ) {
                        PaymentsButtonContent(primaryColor)
                    }
                }
                // The coupon card is set apart by a light grey fill and a one-dp primaryColor
                // border. No elevation is passed, so it uses CardDefaults' default elevation.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF8F8F8)),
                    border = BorderStroke(1.dp, primaryColor)
                ) {
                    TextButton(
                        onClick = { onAddCouponCodeClicked() },
                        modifier = Modifier
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(topStart = 20.dp),
                        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 18.dp),
                    ) {
                        CouponButtonContent(primaryColor)
                    }
                }
                Text(
                    modifier = Modifier.padding(start = 10.dp, top = 30.dp),
                    text = stringResource(R.string.label_rates),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500)
                )
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    // A divider is drawn after every row except the last, so four rates give three
                    // dividers. An empty list still draws an empty card.
                    rates.forEachIndexed { index, rate ->
                        RateItemView(rate, currency, primaryColor)
                        if (index != rates.size - 1) {
                            Divider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 22.dp),
                                color = textBGGrey
                            )
                        }
                    }
                }
                // Leaves space under the rates card at the bottom of the column.
                Spacer(modifier = Modifier.height(20.dp))
            }

        }
    }
}

/**
 * Draws one rate row: a brand-coloured vehicle icon on the left and, pushed to the right by
 * SpaceBetween, a text with the scan price and ride price highlighted in primaryColor.
 */
@Composable
fun RateItemView(rate: Rate, currency: Currency, primaryColor: Color) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 17.dp)
            .padding(start = 23.dp, end = 35.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The current Context is needed because ImageUtils builds the tinted bitmap from a
        // drawable resource id.
        LocalContext.current.let {
            // Maps the numeric vehicleType to an icon: 5 is bike, 10 is electric bike, 15 is
            // electric scooter and 25 is tricycle. Any other value falls back to the bike icon
            // instead of failing.
            val img = when (rate.vehicleType) {
                5 -> R.drawable.icon_bike
                10 -> R.drawable.icon_electric_bike
                15 -> R.drawable.icon_electric_scooter
                25 -> R.drawable.ic_tricycle
                else -> R.drawable.icon_bike
            }
            Image(
                bitmap = ImageUtils.getBrandColoredImage(it, img).asImageBitmap(),
                contentDescription = null
            )
        }
        // Both prices are formatted with the same currency through StringUtils. The second value
        // comes from ridePrice.
        val scanPrice =
            StringUtils.convertPriceDoubleToString(rate.scanPrice, currency)
        val minutePrice =
            StringUtils.convertPriceDoubleToString(rate.ridePrice, currency)
        // The text is assembled as: coloured scan price, a space, the to-start label, a space, the
        // coloured ride price, and then the trailing label directly after the price with no space.
        // stringResource can be called inside the builder because buildAnnotatedString runs its
        // lambda inline within this composable.
        val rateText = buildAnnotatedString {
            withStyle(SpanStyle(color = primaryColor)) {
                append(scanPrice)
            }
            append(" ")
            append(stringResource(id = R.string.label_to_start))
            append(" ")
            withStyle(SpanStyle(color = primaryColor)) {
                append(minutePrice)
            }
            append(stringResource(R.string.label_back_slash_min))
        }
        Text(
            text = rateText,
            color = Color(0xFF424D67),
            fontSize = 16.sp,
            fontWeight = FontWeight(500)
        )
    }
}

/**
 * Draws one plan row in the ride-passes card: a vehicle icon, whole days left, a clock icon, the
 * expiry date and time, and the fleet name. Tapping anywhere on the row passes the plan to
 * onPlanClicked.
 */
@Composable
fun UserPlanView(plan: UserMembership, isLast: Boolean, onPlanClicked: (UserMembership) -> Unit) {
    // Only the last row gets rounded bottom corners, matching the card's shape. All other rows
    // stay rectangular, so their press feedback meets the neighbouring rows edge to edge.
    TextButton(
        onClick = { onPlanClicked(plan) },
        shape =
            if (isLast)
                RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 0.dp,
                    bottomEnd = 20.dp,
                    bottomStart = 20.dp,
                )
            else
                RectangleShape,
        contentPadding = PaddingValues(all = 0.dp)
    ) {
        // A plan counts as active only while its expiry is strictly after the current time. An
        // expiry equal to now, or in the past, dims the whole row to 0.3 alpha. The check runs
        // only on recomposition, so a row does not dim by itself the moment it expires.
        Row(
            // Expired plans are dimmed
            modifier = Modifier
                .fillMaxWidth()
                .alpha(alpha = if (plan.planExpiryDate > Date()) 1f else 0.3f)
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            LocalContext.current.let {
                // The icon follows the nested plan's type: 5 shows the electric scooter icon, and
                // any other value shows the bike icon.
                val img =
                    if (plan.plan.type == 5)
                        R.drawable.icon_electric_scooter
                    else R.drawable.icon_bike
                Image(
                    bitmap = ImageUtils.getBrandColoredImage(it, img).asImageBitmap(),
                    contentDescription = null
                )
            }
            // toDays truncates toward zero. For example, 36 hours left gives 1, 47 hours gives 1,
            // and 20 hours gives 0. Expired plans are fixed at 0 rather than going negative.
            val daysLeft =
                if (plan.planExpiryDate > Date())
                    TimeUnit.MILLISECONDS.toDays(plan.planExpiryDate.time - Date().time)
                else 0L
            // The plural appears only above one, so 0 and 1 both read "Day". The text is the only
            // weighted child in the row, so it takes all the leftover width and pushes the
            // remaining items toward the end.
            Text(
                text = "$daysLeft ${if (daysLeft > 1) "Days" else "Day"}",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .weight(0.25f),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight(500)
            )
            Icon(
                painter = painterResource(R.drawable.ic_time_left),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 10.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFF1F2FA)),
                tint = primaryColor
            )
            // The date part is day/month/two-digit year followed by a space, and the time part is
            // 24-hour hours:minutes shown in primaryColor. Both use SimpleDateFormat's default
            // locale and time zone.
            val expiresAt = buildAnnotatedString {
                append(SimpleDateFormat("dd/MM/yy ").format(plan.planExpiryDate))
                withStyle(SpanStyle(color = primaryColor)){
                    append(SimpleDateFormat("HH:mm").format(plan.planExpiryDate))
                }
            }
            Text(
                text = expiresAt,
                modifier = Modifier.padding(start = 4.dp),
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight(600)
            )
            // When the fleet or its name is null, the text is empty, so the row keeps its layout
            // without a fleet label.
            Text(
                text = plan.fleet?.name ?: "",
                modifier = Modifier.padding(start = 4.dp),
                color = Color(0xFF3E3E3E),
                fontSize = 14.sp,
                fontWeight = FontWeight(400)
            )
        }
    }
}
