/*
 * Builds the home binding from the inflated root and registers the home content as its one
 * contained binding. It keeps a view model that no expression here reads. Dirty flags, guarded by
 * this object's lock, track pending work; a rebind clears them and runs the home content's
 * bindings.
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
 * Binding for activity_home. No expressions read the view model; it is kept and passed on.
 */
public class ActivityHomeBindingImpl extends ActivityHomeBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the bindings array. Slot 0 is the root DrawerLayout, so
        // 4 ids need 5 slots.
        sViewsWithIds.put(R.id.home_content, 1);
        sViewsWithIds.put(R.id.header_layout, 2);
        sViewsWithIds.put(R.id.menu_items_rv, 3);
        sViewsWithIds.put(R.id.footer_layout, 4);
    }

    public ActivityHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , NavFooterHomeBinding.bind((View) bindings[4])
            , NavHeaderHomeBinding.bind((View) bindings[2])
            , ContentHomeBinding.bind((View) bindings[1])
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        // Only the home content is registered, so the header and footer bindings are not rebound
        // from here.
        setContainedBinding(this.homeContent);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A full invalidation sets flag 0x2, and the home content is invalidated along
                // with it.
                mDirtyFlags = 0x2L;
        }
        homeContent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the home content also counts, even when this binding's own flags are
        // clear.
        return homeContent.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // viewModel is the only known variable; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((HomeActivityViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable HomeActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The view-model flag is marked before a rebind is requested.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(homeContent);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
