/*
 * Shows one membership the user already holds, passed as a Serializable argument. It reuses the
 * purchase layout with the payment section hidden and the expiration line shown. onCreate reads
 * the membership, sends an analytics event with its plan details, and picks the page title from
 * MEMBERSHIP_TYPE. onCreateView fills the card from the plan and from the membership's own type,
 * expiry date and remaining rides, then turns the main texts white over the primary-coloured card.
 * Nothing is loaded here; everything shown comes from the arguments.
 */
package com.beldevia.whitelabel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.models.Membership;
import com.beldevia.whitelabel.models.UserMembership;
import com.beldevia.whitelabel.util.StringUtils;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.viewModels.UserViewModel;
import com.beldevia.whitelabel.views.TextView_;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * fragment to show selected membership Information
 */
public class MembershipDetailsFragment extends AppFragment {

    @BindView(R.id.membership_layout)
    CardView   mRootView;
    @BindView(R.id.membership_name_tv)
    TextView_      membershipName;
    @BindView(R.id.description_1)
    TextView_         description1;
    @BindView(R.id.description_2)
    TextView_         description2;
    @BindView(R.id.amount_tv)
    TextView_             amount;
    @BindView(R.id.expiration_date_tv)
    TextView_             mExpirationDateTV;
    @BindView(R.id.fleet_name_tv)
    TextView_             fleetName;
    @BindView(R.id.description)
    TextView_             mDescription;
    @BindView(R.id.payment_layout)
    LinearLayout          mPaymentLayout;


    private UserViewModel viewModel;

    private String membershipID;
    /**
     * Stays null when there are no arguments or no MEMBERSHIP entry; both sendAnalytics and
     * onCreateView check for that.
     */
    UserMembership mMembership;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default title; a MEMBERSHIP_TYPE of 5 or 10 replaces it below, and any other value,
        // including the 0 returned for a missing key, keeps it.
        setName(R.string.page_title_membership);


        if (getArguments() != null) {
            mMembership = (UserMembership) getArguments().getSerializable("MEMBERSHIP");
            // Must run after mMembership is assigned, because sendAnalytics returns early when it
            // is null.
            sendAnalytics();
            int membershipType = getArguments().getInt("MEMBERSHIP_TYPE");
            switch (membershipType) {
                case 5:
                    setName(R.string.scooter);
                    break;
                case 10:
                    setName(R.string.bicycle);
                    break;
            }

        }
    }

    private void sendAnalytics() {
        if (mMembership == null) return;
        // A null expiry date is sent as null, and it counts as not expired.
        Date expiryDate = mMembership.getPlanExpiryDate();
        Map<String, Object> prop = new HashMap<>();
        prop.put("title", mMembership.getPlan().getName());
        prop.put("price", mMembership.getPlan().getPrice());
        // An empty string is sent when the plan has no fleet.
        prop.put("fleet", mMembership.getPlan().getFleet() != null ? mMembership.getPlan().getFleet().getName() : "");
        prop.put("id", mMembership.getPlan().getId());
        prop.put("type", mMembership.getPlan().getType());
        // Expired means the expiry time is at or before now; an expiry exactly equal to the
        // current millisecond already counts as expired.
        prop.put("isExpired", expiryDate != null && expiryDate.getTime() <= new Date().getTime());
        prop.put("expiration date", expiryDate);
        getApp().analyticsService.onTrack("Open my ride pass detail", prop);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_membership, container, false);
        ButterKnife.bind(this, view);
        // The shared layout's purchase controls are hidden, and the normally hidden expiration
        // line is shown instead.
        mPaymentLayout.setVisibility(View.GONE);
        mExpirationDateTV.setVisibility(View.VISIBLE);
        mRootView.setCardBackgroundColor(Util.Companion.getPrimaryColor());
        // With no membership only a toast appears, and the views keep their layout text;
        // setTextViewColor still runs.
        if (mMembership == null) {
            Toast.makeText(getContext(), "wrong membership id", Toast.LENGTH_SHORT).show();
        } else {
            Membership membershipInfo = mMembership.getPlan();
            membershipName.setText(membershipInfo.getName());
            description1.setText(membershipInfo.getFeatureLine1());
            description2.setText(membershipInfo.getFeatureLine2());
            amount.setText(StringUtils.convertPriceDoubleToString(membershipInfo.getPrice(), membershipInfo.getCurrency()));
            String fleetNameText = "";
            if (membershipInfo.getFleet() != null) {
                fleetNameText = mMembership.getPlan().getFleet().getName();
            }
            fleetName.setText(fleetNameText);

            // The description is set only when present and is rendered from HTML in compact mode.
            if (membershipInfo.getDescription()!= null)
                mDescription.setText(Html.fromHtml(membershipInfo.getDescription(), Html.FROM_HTML_MODE_COMPACT));

            // The format is two-digit day, two-digit month, four-digit year, then 12-hour time
            // with an AM/PM marker, in the default locale.
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy h:mm a");

            String expirationDate;
            if (mMembership.getPlanExpiryDate() != null)
                expirationDate = dateFormat.format(mMembership.getPlanExpiryDate());
            else
                expirationDate = "---";


            String expirationText = getContext().getString(R.string.expiration_date_text, expirationDate);

            // The switch uses the membership's own type, not the MEMBERSHIP_TYPE argument.
            switch (mMembership.getType()) {
            // For type 5, remaining rides are shown, followed on a new line by the expiration when
            // the date is known.
            case 5:
                // The count is turned into a string by concatenation before being passed as the
                // format argument.
                String remainigRideText = getContext().getString(R.string.remining_rides_text, mMembership.getRemainingRidesCount() + "");
                if (expirationDate.equals("---"))
                    mExpirationDateTV.setText(remainigRideText);
                else
                    mExpirationDateTV.setText(remainigRideText + "\n" + expirationText);
                break;
                // For type 10 only the expiration text is shown; for other types the line keeps
                // its layout text.
                case 10:
                    mExpirationDateTV.setText(expirationText);
                    break;

            }

        }
        setTextViewColor();
        return view;
    }

    /**
     * White is applied to all six text views whether or not a membership was found; the long
     * description keeps its layout colour.
     */
    private void setTextViewColor() {
        membershipName.setTextColor(requireContext().getResources().getColor(R.color.white));
        amount.setTextColor(requireContext().getResources().getColor(R.color.white));
        mExpirationDateTV.setTextColor(requireContext().getResources().getColor(R.color.white));
        description1.setTextColor(requireContext().getResources().getColor(R.color.white));
        description2.setTextColor(requireContext().getResources().getColor(R.color.white));
        fleetName.setTextColor(requireContext().getResources().getColor(R.color.white));

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

}
