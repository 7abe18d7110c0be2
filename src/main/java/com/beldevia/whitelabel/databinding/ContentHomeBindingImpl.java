/*
 * Finds the three identified views of content_home when constructed, passes them to the base class
 * and tracks pending work in a bit mask. Bit 0x1 marks a new view model and 0x2 a full
 * invalidation, and each change requests a rebind. No view reads the model, so executeBindings
 * only clears the mask.
 */
package com.beldevia.whitelabel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.beldevia.whitelabel.BR;
import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel;

/**
 * Binding for content_home. No expressions read the view model; it is kept.
 */
public class ContentHomeBindingImpl extends ContentHomeBinding {

    /**
     * Maps each view id to its slot in the lookup array; slot 0 is held by the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.home_screen, 1);
        sViewsWithIds.put(R.id.loading_view_message, 2);
        sViewsWithIds.put(R.id.ride_view, 3);
    }

    public ContentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 4 is one more than the highest slot. Shrinking it would make the lookup write past
        // the end of the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ContentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.compose.ui.platform.ComposeView) bindings[1]
            , (com.beldevia.whitelabel.views.TextView_) bindings[2]
            , RideViewBinding.bind((View) bindings[3])
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Only BR.viewModel is accepted and any other id returns false. A value there that is not
        // a HomeActivityViewModel fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((HomeActivityViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable HomeActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that viewModel changed before the rebind is requested.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is applied to views, so a rebind just empties the mask, and
            // hasPendingBindings then turns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
