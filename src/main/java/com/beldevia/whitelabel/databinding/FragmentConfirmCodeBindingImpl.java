/*
 * Walks the confirm-code tree once, fills an eight-slot array with the root and seven identified
 * views, and passes them to the base constructor. Slot 4 is bound as the included progress bar
 * layout and the rest are cast. No variable or observed field exists, so setVariable refuses every
 * id and executeBindings only clears the dirty mask. The mask starts fully set and is narrowed to
 * 0x1 by the constructor's invalidateAll.
 */
package com.beldevia.whitelabel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.beldevia.whitelabel.R;

/**
 * Binding for fragment_confirm_code. No binding expressions read anything, so it only locates the views.
 */
public class FragmentConfirmCodeBindingImpl extends FragmentConfirmCodeBinding {

    /**
     * Slots 1 to 7 follow the ids alphabetically and must match the positions in the private
     * constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_confirmation_verify, 1);
        sViewsWithIds.put(R.id.call_instruction_layout, 2);
        sViewsWithIds.put(R.id.et_confirmation_code, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
        sViewsWithIds.put(R.id.sms_instruction_layout, 5);
        sViewsWithIds.put(R.id.tv_confirmation_code_phone, 6);
        sViewsWithIds.put(R.id.tv_confirmation_resend, 7);
    }

    /**
     * Eight is one plus the seven slots, and the size has to grow with the table.
     */
    public FragmentConfirmCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root at 0, then one slot per view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private FragmentConfirmCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (com.beldevia.whitelabel.views.OtpView) bindings[3]
            , LayoutProgressBarBinding.bind((View) bindings[4])
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        ((View) bindings[0]).setTag(null);
        // Attaches this binding to the root, so a later lookup from that view returns it rather
        // than binding again.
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
