/*
 * Lists saved payment cards, showing each card's brand icon, brand and number, and a marker on the
 * default card. A tap on a row reaches Listener.onSelect, and a tap on a row's menu button reaches
 * onMoreClick with that button as the view. Data is replaced with setData, appended with addAll,
 * or removed one card at a time. Clicks act on the card bound to the holder, not on a position, so
 * removals do not send taps to the wrong card.
 */
package com.beldevia.whitelabel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.models.PaymentMethod;
import com.beldevia.whitelabel.util.Util;
import com.beldevia.whitelabel.views.TextView_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PaymentMethodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<PaymentMethod> mPaymentMethods = new ArrayList<>();

    /**
     * Set through setListener after construction. Row taps are ignored while it is null.
     */
    private Listener listener;

    protected Context context;

    public PaymentMethodsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_method, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            ((ViewHolder)holder).bind(mPaymentMethods.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mPaymentMethods.size();
    }

    public void addAll(Collection<PaymentMethod> paymentMethods) {
        int current = getItemCount();
        mPaymentMethods.addAll(paymentMethods);
        notifyItemRangeInserted(current, paymentMethods.size());
    }

    public void setData(Collection<PaymentMethod> paymentMethods) {
        // Copies the given items into a fresh list, so later changes to the caller's collection do
        // not reach the adapter.
        mPaymentMethods = new ArrayList<>();
        mPaymentMethods.addAll(paymentMethods);
        notifyDataSetChanged();
    }

    public void remove(PaymentMethod paymentMethod) {
        // indexOf matches by equals, so only the first equal card is removed. A card that is not
        // in the list leaves the adapter unchanged.
        int index = mPaymentMethods.indexOf(paymentMethod);
        if(index != -1) {
            mPaymentMethods.remove(index);
            // Notifies one removed row so the rows below shift up without a full rebind.
            notifyItemRangeRemoved(index, 1);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context mContext;
        @BindView(R.id.menu_button) ImageButton itemMenu;
        @BindView(R.id.card_info_tv) TextView_ mCardInfoTV;
        @BindView(R.id.default_icon) ImageView mDefaultIcon;
        @BindView(R.id.card_type_icon) ImageView mIconIV;
        @BindView(R.id.payment_method_layout) CardView mRootViewCW;

        private PaymentMethod mPaymentMethod;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            ButterKnife.bind(this, itemView);
            // The whole row is the click target. Binding this once here is enough because onClick
            // reads the currently bound card.
            itemView.setOnClickListener(this);
        }

        public void bind(PaymentMethod paymentMethod, final int position) {
            this.mPaymentMethod = paymentMethod;

            String brand = mPaymentMethod.getBrand();
            String brandText = "";
            if (brand != null){
                brandText = brand;
            }
            // A null brand gives an empty brand text, so the label starts with a space before the
            // card number.
            mCardInfoTV.setText(brandText + " " + mPaymentMethod.getCardNumber());

            // The marker shows only when this card is the default and Google Pay is not. A default
            // card while Google Pay is the default shows no marker.
            if(paymentMethod.isDefault() && !App.Companion.getInstance().getUserManager().getIsGooglePayDefault()) {
                mDefaultIcon.setVisibility(View.VISIBLE);
            }else {
                mDefaultIcon.setVisibility(View.GONE);
            }

            mIconIV.setImageResource(Util.Companion.getCardBrandDrawable(paymentMethod.getBrand()));

            // The menu button is passed as the view, together with the card bound at that moment.
            itemMenu.setOnClickListener(view -> listener.onMoreClick(itemMenu, mPaymentMethod));
        }

        @Override
        public void onClick(View view) {
            if(listener == null) {
                return;
            }

            listener.onSelect(mPaymentMethod);
        }
    }

    /**
     * Callbacks for this list.
     */
    public interface Listener{
        void onSelect(PaymentMethod paymentMethod);
        void onClick(PaymentMethod paymentMethod);
        void onMoreClick(View v, PaymentMethod paymentMethod);
    }
}
