/*
 * Renders a horizontally scrolling strip of plan cards, each showing a title and a price, and
 * reports which plan the user tapped. PlanListView draws the rounded, scrollable row and builds
 * one PlanItemView per entry of planList, handing each card a callback that reports that card's
 * own plan. PlanItemView picks its border and text colours by comparing its background with
 * transparent, and formats the title and price through string resources. PreviewPlanListView feeds
 * four sample plans to the design-time preview.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.Currency
import com.beldevia.whitelabel.models.Plan

@Preview
@Composable
fun PreviewPlanListView() {
    PlanListView(
        modifier = Modifier
            .fillMaxWidth(),
        itemBGColor = primaryColor,
        bgColor = Color.White,
        primaryColor = primaryColor,
        planList = listOf(
            Plan().apply {
                // Price and hour are floats, but the card shows them truncated to whole numbers,
                // so 1f renders as 1 hour.
                this.price = 500f
                this.hour = 1f
                this.currency = Currency().apply { this.text = "AMD" }
            },
            Plan().apply {
                this.price = 1500f
                this.hour = 13f
                this.currency = Currency().apply { this.text = "AMD" }
            },
            Plan().apply {
                this.price = 2500f
                this.hour = 18f
                this.currency = Currency().apply { this.text = "AMD" }
            },
            Plan().apply {
                this.price = 3500f
                this.hour = 20f
                this.currency = Currency().apply { this.text = "AMD" }
            },
        ),
        onPlanItemClicked = {}
    )
}

@Composable
fun PlanListView(
    modifier: Modifier = Modifier,
    itemBGColor: Color,
    bgColor: Color,
    primaryColor: Color,
    planList: List<Plan>,
    onPlanItemClicked: (Plan) -> Unit
) {
    // Clip and background come before horizontalScroll, so the rounded backdrop stays put while
    // the cards scroll; the padding after the scroll sits around the scrolled content.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(bgColor)
            .horizontalScroll(rememberScrollState())
            .padding(10.dp),
        horizontalArrangement = Arrangement.Absolute.spacedBy(15.dp)
    ) {
        // An empty planList still draws the padded background, just with no cards.
        for (plan in planList) {
            PlanItemView(
                plan = plan,
                bgColor = itemBGColor,
                primaryColor = primaryColor,
                onPlanItemClicked = { onPlanItemClicked(plan) },
            )
        }
    }
}

@Composable
fun PlanItemView(
    plan: Plan,
    bgColor: Color,
    primaryColor: Color,
    onPlanItemClicked: (Plan) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 2.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(
                1.dp,
                if (bgColor == transparent) Color.White else primaryColor,
                RoundedCornerShape(12.dp)
            )
            .background(bgColor)
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = ripple(),
                onClick = {
                    onPlanItemClicked(plan)
                }
            )
            .padding(horizontal = 20.dp, vertical = 5.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = plan.name ?: stringResource(
                id = if (plan.hour.toInt() > 1) R.string.plan_title_with_contains_hours else R.string.plan_title_with_contains_hour,
                plan.hour.toInt()
            ),
            color = if (bgColor == transparent) Color.White else textColorDark,
            fontSize = 12.sp
        )

        // A missing currency text becomes an empty string, so the price still formats.
        val currencyCode = plan.currency.text ?: ""
        Text(
            text = stringResource(id = R.string.plan_price_with_currency, plan.price.toInt(), currencyCode),
            color = if (bgColor == transparent) Color.White else textColorDark,
            fontSize = 14.sp
        )
    }
}
