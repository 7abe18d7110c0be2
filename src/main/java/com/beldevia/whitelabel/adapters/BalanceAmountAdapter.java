/*
 * Shows balance top-up amounts as cards and keeps at most one of them selected. A tap on a card
 * goes from the holder's click listener to selectItem. selectItem toggles the shared selectedItem
 * index, rebinds every row so the highlight moves, and passes the new index to the
 * OnSelectListener. getSelectedItem turns that index back into an item. setBalances and reset
 * clear the selection, while addAll only appends rows and leaves the selection as it was.
 */
package com.beldevia.whitelabel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.listeners.OnSelectListener;
import com.beldevia.whitelabel.models.AmountForBalance;
import com.beldevia.whitelabel.util.StringUtils;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.views.TextView_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BalanceAmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row data. setBalances stores the caller's own list object here, so later addAll and reset
     * calls also change that caller's list.
     */
    protected List<AmountForBalance> balances = new ArrayList<>();

    private OnSelectListener mSelectListener;
    /**
     * Position of the highlighted row, or -1 for none. Every bind compares its own row position
     * with this value to pick its colours.
     */
    private int selectedItem = -1;

    protected Context context;

    public BalanceAmountAdapter(Context context, OnSelectListener listener) {
        this.context = context;
        mSelectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while the holder gets the adapter's context for its
        // colour lookups.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_balance_amount, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            ((ViewHolder)holder).bind(balances.get(position), position, selectedItem);
        }
    }

    @Override
    public int getItemCount() {
        return balances.size();
    }

    /**
     * Clears the rows and the selection together, so getSelectedItem cannot index into the emptied
     * list.
     */
    public void reset() {
        balances.clear();
        selectedItem = -1;
        notifyDataSetChanged();
    }

    /**
     * Works as a toggle: tapping the selected row clears the selection, and tapping any other row
     * moves it. For example, with 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
     */
    public void selectItem(int position) {
        if(selectedItem == position) {
            selectedItem = -1;
        }else {
            selectedItem = position;
        }

        // A full refresh is used because both the previously and the newly highlighted cards must
        // be rebound.
        notifyDataSetChanged();
        if(mSelectListener != null) {
            // On deselection the listener receives -1, not the tapped position.
            mSelectListener.onSelect(selectedItem);
        }
    }

    public AmountForBalance getSelectedItem() {
        if(selectedItem == -1)
            return null;
        return balances.get(selectedItem);
    }

    public void setBalances(Collection<AmountForBalance> balances) {
        // The cast keeps the caller's collection as it is, so it must be a List or a
        // ClassCastException is thrown.
        this.balances = (List<AmountForBalance>) balances;
        selectedItem = -1;
        notifyDataSetChanged();
    }

    public void addAll(Collection<AmountForBalance> balances) {
        // Rows are appended at the end, so existing positions and the selected index stay valid.
        // The inserted range starts at the old count: 3 rows plus 2 new ones notifies positions 3
        // and 4.
        int current = getItemCount();
        this.balances.addAll(balances);
        notifyItemRangeInserted(current, balances.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private Context mContext;

        @BindView(R.id.balance_name_tv) TextView_ balanceName;
        @BindView(R.id.bonus_amount_tv) TextView_ bonus;
        @BindView(R.id.bonus_layout) LinearLayout bonusLayout;

        @BindView(R.id.amount_tv) TextView_ amount;

        @BindView(R.id.balance_amount_layout) CardView mRootView;

        @BindView(R.id.fleet_name_tv) TextView_ fleetName;

        @BindView(R.id.bonus_tv) TextView_ bonusLabelTV;
        @BindView(R.id.plus) TextView_ plusTV;

        private AmountForBalance balanceAmount;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            ButterKnife.bind(this, itemView);
        }

        public void bind(AmountForBalance item, int position, int selectedItem) {
            this.balanceAmount = item;

            balanceName.setText(item.getName());

            // The bonus row appears only for a non-null, non-zero bonus. A bonus of 0.0 hides it.
            if (item.getBonusPrice() != null && item.getBonusPrice() != 0.0) {
                bonusLayout.setVisibility(View.VISIBLE);
                bonus.setText(StringUtils.convertPriceDoubleToString(item.getBonusPrice(), item.getCurrency()));
            } else {
                bonusLayout.setVisibility(View.GONE);
            }

            amount.setText(StringUtils.convertPriceDoubleToString(item.getPrice(), item.getCurrency()));

            fleetName.setText(item.getFleet().getName());

            // Both branches set every colour because holders are recycled. A holder last bound as
            // selected would otherwise keep white text on an unselected card.
            if(selectedItem == position) {
                mRootView.setCardBackgroundColor(Util.Companion.getPrimaryColor());

                balanceName.setTextColor(mContext.getResources().getColor(R.color.white));
                bonus.setTextColor(mContext.getResources().getColor(R.color.white));

                amount.setTextColor(mContext.getResources().getColor(R.color.white));
                fleetName.setTextColor(mContext.getResources().getColor(R.color.white));

                bonusLabelTV.setTextColor(mContext.getResources().getColor(R.color.white));
                plusTV.setTextColor(mContext.getResources().getColor(R.color.white));

            } else {
                mRootView.setCardBackgroundColor(mContext.getResources().getColor(R.color.drawer_header_bg_color));

                balanceName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
                bonus.setTextColor(mContext.getResources().getColor(R.color.title_text_color));

                amount.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
                fleetName.setTextColor(mContext.getResources().getColor(R.color.title_text_color));

                bonusLabelTV.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
                plusTV.setTextColor(mContext.getResources().getColor(R.color.title_text_color));
            }

            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. Each refresh rebinds the row and so
                    // sets a new listener with the current position.
                    selectItem(position);
                }
            });
        }
    }
}
