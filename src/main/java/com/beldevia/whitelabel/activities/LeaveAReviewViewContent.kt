/*
 * Builds the post-ride review screen as one Compose column: a header with a share icon, the ride
 * results, the trip cost, a star rating, toggleable improvement chips, a submit button and a
 * report link. The rating lives in a remembered MutableState and the chosen improvement ids in a
 * remembered snapshot list. Both objects are handed to LeaveAReviewSubmitAction, so the submit
 * click sees whatever the user set. The results view reports its View through a callback into
 * viewDelegate, and the share icon passes the View held there to activity.shareResults; before
 * that callback runs, sharing uses the View the caller put in viewDelegate.
 */
package com.beldevia.whitelabel.activities

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.clickWithRipple
import com.beldevia.whitelabel.compose.mainBackground
import com.beldevia.whitelabel.compose.selectedGreen
import com.beldevia.whitelabel.compose.textColorDark
import com.beldevia.whitelabel.compose.RatingBar
import com.beldevia.whitelabel.models.Currency
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.StringUtils

/**
 * Duration, distance and calories go straight to the results view. Cost and currency only affect
 * the price line. lastRide goes only to the submit action, and onReportClicked only to the report
 * action.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LeaveAReviewViewContent(
    modifier: Modifier,
    activity: HomeActivity,
    duration: Long,
    distance: Float,
    calories: Float,
    viewDelegate: MutableState<View>,
    cost: Float,
    currency: Currency?,
    lastRide: Ride?,
    onReportClicked: (reportType: Int, vehicleType: Int, vehicleCode: String?) -> Unit,
) {
    // The state object is kept, not just its value, because the submit action needs the
    // MutableState itself to read the rating when the click happens. The rating stays 0f until the
    // user changes it on the bar.
    val ratingState = remember { mutableStateOf(0f) }
    // Reads and writes go through ratingState, so a write from the rating bar recomposes
    // everything that reads rating.
    var rating by ratingState
    // observeAsState gives null until the LiveData holds a value; the FlowRow then iterates
    // nothing and shows no chips.
    val improvementList by activity.viewModel.improvementsList.observeAsState()

    // Holds improvement ids, not positions, and survives recomposition through remember. Entries
    // are only added after a contains check, so an id appears at most once.
    val selectedImprovementsList = remember { mutableStateListOf<Int>() }

    Column(modifier = Modifier
        .fillMaxWidth()
        .background(mainBackground),
        horizontalAlignment = Alignment.CenterHorizontally) {

        // Only this header Box uses the caller's modifier; the outer column builds its own from a
        // fresh Modifier.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 7.dp, vertical = 10.dp)
        ) {

            Text(
                text = stringResource(R.string.share_your_stats).uppercase(),
                color = textColorDark,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Center)
            )

            // Clipping to a circle before clickWithRipple keeps the ripple round. The padding
            // comes after the click modifier, so the 5dp ring around the icon is tappable too.
            Icon(
                painter = painterResource(id = R.drawable.icon_share),
                contentDescription = null, modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clip(CircleShape)
                    .clickWithRipple { activity.shareResults(viewDelegate.value) }
                    .padding(5.dp),
                tint = colorResource(id = R.color.drawer_icon_color)
            )
        }

        // The callback overwrites viewDelegate each time the results view reports a View, so the
        // share icon always uses the latest one.
        activity.LeaveAReviewResultsView(duration, distance, calories) { viewDelegate.value = it }

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
        )

        Text(
            text = stringResource(R.string.trip_coast),
            modifier = Modifier.padding(top = 20.dp),
            color = textColorDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )

        // A negative cost shows the in-plan label instead of a price. Zero or above is formatted
        // with the given currency.
        val costText = if (cost < 0) stringResource(R.string.in_plan) else
            StringUtils.convertPriceDoubleToString(cost.toDouble(), currency)

        Text(
            text = costText,
            modifier = Modifier.padding(top = 20.dp),
            color = activity.primaryColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )

        Text(
            text = stringResource(R.string.rate_your_trip),
            modifier = Modifier.padding(top = 20.dp),
            color = textColorDark,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )

        // The bar draws from rating and reports taps through onRatingChanged. Writing the value
        // back here is what makes the new stars appear.
        RatingBar(
            modifier = Modifier.padding(top = 25.dp),
            rating = rating,
            filledStar = ImageVector.vectorResource(R.drawable.ic_star_full),
            outlineStar = ImageVector.vectorResource(R.drawable.ic_star),
            fillColor = colorResource(R.color.duskYellow),
            strokeColor = colorResource(R.color.duskYellow),
            size = 50.dp,
            onRatingChanged = { value -> rating = value }
        )

        Text(
            text = stringResource(R.string.what_can_we_improved),
            modifier = Modifier.padding(top = 20.dp),
            color = textColorDark,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        // Chips wrap onto new lines when a row runs out of width, with 7dp between neighbours and
        // 10dp top padding on each chip.
        FlowRow(
            modifier = Modifier
                .padding(start = 20.dp, top = 10.dp, end = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.Center,
            content = {
                // Only improvements with a non-blank name are shown as selectable chips
                improvementList?.forEach { improvement ->
                    if (improvement != null && improvement.name?.isNotBlank() == true) {
                        // RoundedCornerShape(50) rounds the corners by half the height, giving a
                        // pill shape. selectable marks the chip's selected state for accessibility
                        // and runs the toggle on click.
                        Row(modifier = Modifier
                            .padding(top = 10.dp)
                            .clip(RoundedCornerShape(50))
                            .background(activity.primaryColor)
                            .selectable(
                                selected = selectedImprovementsList.contains(improvement.id),
                                onClick = {
                                    if (selectedImprovementsList.contains(improvement.id)) {
                                        // Tapping a selected chip removes its id. For example,
                                        // tapping the chip with id 3 twice adds 3 and then removes
                                        // it, leaving the list as it was.
                                        selectedImprovementsList.remove(improvement.id)
                                    } else {
                                        // The id is appended, so the list keeps ids in the order
                                        // the user first selected them.
                                        selectedImprovementsList.add(improvement.id)

                                    }
                                }),
                            verticalAlignment = Alignment.CenterVertically,
                            content = {
                                if (selectedImprovementsList.contains(improvement.id)) {
                                    // The green check appears only on selected chips. The label's
                                    // start padding then drops from 10dp to 5dp, so the icon sits
                                    // close to the text instead of widening the chip by the full
                                    // gap.
                                    Icon(
                                        painter = painterResource(id = R.drawable.ic_selected),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .padding(start = 3.dp, top = 3.dp, bottom = 3.dp)
                                            .clip(CircleShape)
                                            .background(selectedGreen)
                                            .padding(2.dp),
                                        tint = mainBackground
                                    )
                                }
                                Text(
                                    text = improvement.name ?: "Name",
                                    modifier = Modifier.padding(
                                        start = if (selectedImprovementsList.contains(improvement.id)) 5.dp else 10.dp,
                                        top = 5.dp,
                                        end = 10.dp,
                                        bottom = 5.dp
                                    ),
                                    color = mainBackground,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1
                                )
                            }
                        )
                    }
                }
            })

        // LeaveAReviewSubmitAction runs during composition and returns the click handler. It gets
        // the live selection list and ratingState rather than copies of their values.
        Button(
            modifier = Modifier
                .padding(start = 30.dp, top = 25.dp, end = 30.dp)
                .fillMaxWidth(),
            onClick = LeaveAReviewSubmitAction(selectedImprovementsList, activity, lastRide, ratingState),
            colors = ButtonDefaults.buttonColors(backgroundColor = activity.primaryColor),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(vertical = 16.dp)
        ) {
            // White text is set explicitly so the label stays readable on the primary-coloured
            // button background.
            Text(
                text = stringResource(R.string.sign_in_submit),
                style = MaterialTheme.typography.button.copy(color = Color.White)
            )
        }

        // LeaveAReviewReportAction builds the click handler from onReportClicked and the activity.
        // This screen never calls onReportClicked directly.
        TextButton(
            modifier = Modifier
                .padding(top = 20.dp, bottom = 30.dp),
            onClick = LeaveAReviewReportAction(onReportClicked, activity)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The strings here come from activity.getString instead of stringResource, but
                // they resolve the same resource ids.
                Text(
                    text = activity.getString(R.string.report),
                    style = MaterialTheme.typography.button.copy(color = activity.primaryColor)
                )

                // maxLines = 1 cuts longer text short in the report hint. The 0.8 alpha dims it
                // below the label.
                Text(
                    text = activity.getString(R.string.report_information),
                    color = textColorDark,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    modifier = Modifier.alpha(0.8f)
                )
            }
        }
    }
}
