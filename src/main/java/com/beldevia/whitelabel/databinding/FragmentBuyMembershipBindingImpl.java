/*
 * Walks the buy-membership tree once and fills a fourteen-slot array with the root and thirteen
 * identified views. It passes them to the base constructor cast to their types, except slot 13,
 * which is wrapped by binding the included progress bar layout. No variable is declared and no
 * field observed, so setVariable refuses every id and a rebind only clears the dirty mask. That
 * mask starts with every bit set and drops to 0x1 in the constructor's invalidateAll, so
 * hasPendingBindings stays true until the first rebind.
 */
package com.beldevia.whitelabel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.beldevia.whitelabel.R;

/**
 * Binding for fragment_buy_membership. No binding expressions read anything, so it only locates the views.
 */
public class FragmentBuyMembershipBindingImpl extends FragmentBuyMembershipBinding {

    /**
     * Ids map to slots 1 to 13 in alphabetical order. description_1 and description_2 take slots 5
     * and 6, between description and expiration_date_tv.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.amount_tv, 1);
        sViewsWithIds.put(R.id.btn_pay, 2);
        sViewsWithIds.put(R.id.card_number, 3);
        sViewsWithIds.put(R.id.description, 4);
        sViewsWithIds.put(R.id.description_1, 5);
        sViewsWithIds.put(R.id.description_2, 6);
        sViewsWithIds.put(R.id.expiration_date_tv, 7);
        sViewsWithIds.put(R.id.fleet_name_tv, 8);
        sViewsWithIds.put(R.id.google_pay_icon, 9);
        sViewsWithIds.put(R.id.membership_layout, 10);
        sViewsWithIds.put(R.id.membership_name_tv, 11);
        sViewsWithIds.put(R.id.payment_layout, 12);
        sViewsWithIds.put(R.id.progress_bar_layout, 13);
    }

    /**
     * Fourteen is one plus the thirteen table slots. A new id without a larger size overruns the
     * array.
     */
    public FragmentBuyMembershipBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root at 0, then one slot per view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    /**
     * Slot 13 is not cast. It is passed to LayoutProgressBarBinding.bind, which builds a binding
     * for the included layout's root.
     */
    private FragmentBuyMembershipBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.beldevia.whitelabel.views.TextView_) bindings[1]
            , (com.beldevia.whitelabel.views.VButton) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (com.beldevia.whitelabel.views.TextView_) bindings[4]
            , (com.beldevia.whitelabel.views.TextView_) bindings[5]
            , (com.beldevia.whitelabel.views.TextView_) bindings[6]
            , (com.beldevia.whitelabel.views.TextView_) bindings[7]
            , (com.beldevia.whitelabel.views.TextView_) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (com.beldevia.whitelabel.views.TextView_) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , LayoutProgressBarBinding.bind((View) bindings[13])
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
