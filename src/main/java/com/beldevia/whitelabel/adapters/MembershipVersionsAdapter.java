/*
 * Shows membership plans as cards and keeps at most one of them selected. Each row shows the name,
 * two feature lines, the price and the fleet. A tap calls selectItem, which toggles the shared
 * selectedItem index, rebinds all rows so the highlight moves, and reports the index to the
 * OnSelectListener. getSelectedItem maps the index back to a Membership. setMemberships and reset
 * clear the selection, while addAll appends and leaves it.
 */
package com.beldevia.whitelabel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.listeners.OnSelectListener;
import com.beldevia.whitelabel.models.Membership;
import com.beldevia.whitelabel.util.StringUtils;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.views.ImageView_;
import com.beldevia.whitelabel.views.TextView_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MembershipVersionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row data. setMemberships puts the caller's own list object here, so later appends and resets
     * change that list as well.
     */
    protected List<Membership> mMemberships = new ArrayList<>();

    private OnSelectListener mSelectListener;
    /**
     * Highlighted row position, or -1 when nothing is selected.
     */
    private int selectedItem = -1;

    protected Context context;

    public MembershipVersionsAdapter(Context context, OnSelectListener listener) {
        this.context = context;
        mSelectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, and passes the adapter's context to the holder for
        // resource colours.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_membership_version, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            ((ViewHolder)holder).bind(mMemberships.get(position), position, selectedItem);
        }
    }

    @Override
    public int getItemCount() {
        return mMemberships.size();
    }

    public void reset() {
        mMemberships.clear();
        // The selection is reset along with the rows so getSelectedItem never reads past the end
        // of the empty list.
        selectedItem = -1;
        notifyDataSetChanged();
    }

    /**
     * Selecting the already selected row clears the selection. Selecting any other row replaces
     * it: with 1 selected, a tap on 3 gives 3 and a second tap on 3 gives -1.
     */
    public void selectItem(int position) {
        if(selectedItem == position) {
            selectedItem = -1;
        }else {
            selectedItem = position;
        }

        // Every row is rebound so the old card loses its highlight and the new one gains it.
        notifyDataSetChanged();
        if(mSelectListener != null) {
            // Reports -1 when the tap cleared the selection.
            mSelectListener.onSelect(selectedItem);
        }
    }

    public Membership getSelectedItem() {
        if(selectedItem == -1)
            return null;
        return mMemberships.get(selectedItem);
    }

    public void setMemberships(Collection<Membership> memberships) {
        // The argument must actually be a List, otherwise the cast throws ClassCastException. It
        // is kept, not copied.
        this.mMemberships = (List<Membership>) memberships;
        selectedItem = -1;
        notifyDataSetChanged();
    }

    public void addAll(Collection<Membership> memberships) {
        // Appending leaves earlier positions, and so the selected index, unchanged. Notified
        // positions run from the old count for as many items as were added.
        int current = getItemCount();
        this.mMemberships.addAll(memberships);
        notifyItemRangeInserted(current, memberships.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Context mContext;

        @BindView(R.id.membership_name_tv) TextView_ membershipName;
        @BindView(R.id.description_1) TextView_ description1;
        @BindView(R.id.description_2) TextView_ description2;

        @BindView(R.id.amount_tv) TextView_ amount;

        @BindView(R.id.membership_layout) CardView mRootView;

        @BindView(R.id.fleet_name_tv) TextView_ fleetName;

        @BindView(R.id.arrowIcon) ImageView_ arrowIcon;

        private Membership membership;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            ButterKnife.bind(this, itemView);
        }

        public void bind(Membership membership, int position, int selectedItem) {
            this.membership = membership;

            membershipName.setText(membership.getName());

            description1.setText(this.membership.getFeatureLine1());

            description2.setText(this.membership.getFeatureLine2());

            amount.setText(StringUtils.convertPriceDoubleToString(membership.getPrice(), this.membership.getCurrency()));


            // A plan without a fleet shows an empty fleet label rather than stale text from a
            // recycled row.
            String fleetText = "";
            if (this.membership.getFleet() != null){
                fleetText = this.membership.getFleet().getName();

            }
            fleetName.setText(fleetText);

            // Each branch sets every colour and the arrow tint, because recycled holders would
            // otherwise keep the other state's look.
            if(selectedItem == position) {
                mRootView.setCardBackgroundColor(Util.Companion.getPrimaryColor());

                membershipName.setTextColor(mContext.getResources().getColor(R.color.white));
                description1.setTextColor(mContext.getResources().getColor(R.color.white));
                description2.setTextColor(mContext.getResources().getColor(R.color.white));

                amount.setTextColor(mContext.getResources().getColor(R.color.white));
                fleetName.setTextColor(mContext.getResources().getColor(R.color.white));

                // mutate() gives this row's drawable its own state, so the tint does not spread to
                // other rows that load the same icon resource.
                androidx.core.graphics.drawable.DrawableCompat.setTint(arrowIcon.getDrawable().mutate(), mContext.getResources().getColor(R.color.white));
            } else {
                // Unselected cards use a plain white background, while the selected card uses the
                // primary colour.
                mRootView.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));

                membershipName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
                description1.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
                description2.setTextColor(mContext.getResources().getColor(R.color.title_text_color));

                amount.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
                fleetName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));

                androidx.core.graphics.drawable.DrawableCompat.setTint(arrowIcon.getDrawable().mutate(), mContext.getResources().getColor(R.color.title_text_color));
            }

            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
        }
    }
}
