/*
 * Walks the inflated add-to-balance tree once, collects the eleven identified views into an array
 * and hands them to the base constructor, cast to their declared types. It declares no variables
 * and observes no fields, so setVariable refuses every id and a rebind only clears the one dirty
 * bit. The mask starts with every bit set and is reset to 0x1 by the constructor's invalidateAll,
 * so hasPendingBindings is true until the first rebind.
 */
package com.beldevia.whitelabel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.beldevia.whitelabel.R;

/**
 * Binding for fragment_add_to_balance. No binding expressions read anything, so it only locates the views.
 */
public class FragmentAddToBalanceBindingImpl extends FragmentAddToBalanceBinding {

    /**
     * Slots 1 to 11 follow the ids in alphabetical order and must line up with the casts in the
     * private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.amounts_recycler_view, 1);
        sViewsWithIds.put(R.id.auto_reload_select_box, 2);
        sViewsWithIds.put(R.id.autopay_layout, 3);
        sViewsWithIds.put(R.id.autoreload_title, 4);
        sViewsWithIds.put(R.id.balance_tv, 5);
        sViewsWithIds.put(R.id.btn_pay, 6);
        sViewsWithIds.put(R.id.card_number, 7);
        sViewsWithIds.put(R.id.google_pay_icon, 8);
        sViewsWithIds.put(R.id.info_icon, 9);
        sViewsWithIds.put(R.id.max_balance_tv, 10);
        sViewsWithIds.put(R.id.min_balance_tv, 11);
    }

    /**
     * Twelve is one plus the eleven slots in the table. Adding an id without raising this size
     * overruns the array.
     */
    public FragmentAddToBalanceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root at 0, then one slot per view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    /**
     * If the view at one of these ids is changed to another class, the cast throws
     * ClassCastException here, at construction.
     */
    private FragmentAddToBalanceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.compose.ui.platform.ComposeView) bindings[1]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (com.beldevia.whitelabel.views.VButton) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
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
        // No variables exist, so every id is refused and the caller sees that the value was not
        // applied.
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
