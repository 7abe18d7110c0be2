/*
 * Turns an inflated phone registration layout into its binding. It walks the view tree once,
 * places each view with an id into an array slot taken from its static table, and hands the array
 * entries to the base constructor. Since the layout declares no variables, the rebind cycle that
 * the base class runs ends in executeBindings only clearing the dirty flag set by invalidateAll.
 */
package com.beldevia.whitelabel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.beldevia.whitelabel.R;

/**
 * Binding for fragment_phone_registration. No binding expressions read anything, so it only locates the views.
 */
public class FragmentPhoneRegistrationBindingImpl extends FragmentPhoneRegistrationBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The slot numbers must match the indices that the private constructor reads:
        // et_login_phone is put at 5 and read back as bindings[5] and cast to EditText, so
        // changing one side alone hands the wrong view or breaks the cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.accept_terms_text, 1);
        sViewsWithIds.put(R.id.btn_verify_call, 2);
        sViewsWithIds.put(R.id.btn_verify_SMS, 3);
        sViewsWithIds.put(R.id.country_spinner, 4);
        sViewsWithIds.put(R.id.et_login_phone, 5);
        sViewsWithIds.put(R.id.progress_bar_layout, 6);
        sViewsWithIds.put(R.id.sign_terms_chb, 7);
    }

    public FragmentPhoneRegistrationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root at 0, then one slot per view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private FragmentPhoneRegistrationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 0 means nothing observable is watched. progress_bar_layout is
        // an included layout, so its root from slot 6 is wrapped by LayoutProgressBarBinding.bind
        // instead of being cast.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.EditText) bindings[5]
            , LayoutProgressBarBinding.bind((View) bindings[6])
            , (android.widget.CheckBox) bindings[7]
            );
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view, so DataBindingUtil can find the binding again from
        // the view.
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, which here ends with executeBindings just
        // clearing the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is the only flag: with no variables, one bit stands for everything.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, since the field starts as
            // all ones and invalidateAll sets it to 1.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to write to the views, so a pass just marks the binding clean, and
            // hasPendingBindings then returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
