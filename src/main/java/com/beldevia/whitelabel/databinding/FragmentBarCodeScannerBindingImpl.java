/*
 * Walks the scanner layout's tree once, fills a twelve-slot array with the root and the eleven
 * identified views, and passes them to the base constructor, cast to their declared types. Nothing
 * is declared for binding: setVariable refuses every id, no field is observed, and executeBindings
 * only clears the dirty mask. The mask begins with every bit set, is narrowed to 0x1 by the
 * constructor's invalidateAll, and reads as pending until the first rebind runs.
 */
package com.beldevia.whitelabel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.beldevia.whitelabel.R;

/**
 * Binding for fragment_bar_code_scanner. No binding expressions read anything, so it only locates the views.
 */
public class FragmentBarCodeScannerBindingImpl extends FragmentBarCodeScannerBinding {

    /**
     * Slot numbers follow the ids alphabetically and must match the cast positions in the private
     * constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close_btn, 1);
        sViewsWithIds.put(R.id.code_apply_btn, 2);
        sViewsWithIds.put(R.id.code_button, 3);
        sViewsWithIds.put(R.id.code_editor, 4);
        sViewsWithIds.put(R.id.default_fleet_icon_iv, 5);
        sViewsWithIds.put(R.id.flash_button, 6);
        sViewsWithIds.put(R.id.plan_list, 7);
        sViewsWithIds.put(R.id.qr_code_text, 8);
        sViewsWithIds.put(R.id.rates_view, 9);
        sViewsWithIds.put(R.id.scanner_view, 10);
        sViewsWithIds.put(R.id.splash, 11);
    }

    public FragmentBarCodeScannerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root at 0, then one slot per view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }
    /**
     * Slot 11 is cast to plain View, so any view class at splash passes. Every other slot throws
     * ClassCastException if its view changes class.
     */
    private FragmentBarCodeScannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.beldevia.whitelabel.views.VButton) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[5]
            , (com.beldevia.whitelabel.views.VButton) bindings[6]
            , (androidx.compose.ui.platform.ComposeView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (androidx.compose.ui.platform.ComposeView) bindings[9]
            , (com.beldevia.whitelabel.scanner.CodeScannerView) bindings[10]
            , (android.view.View) bindings[11]
            );
        ((View) bindings[0]).setTag(null);
        // Attaches this binding to the root, so a later lookup from that view returns it instead
        // of binding again.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 nothing is observed, so there is never a change to accept.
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
