/*
 * Walks the lock-bike tree once, fills a seven-slot array with the root and six identified views,
 * and passes them to the base constructor. Slot 5 is bound as the included progress bar layout and
 * the others are cast. No variable or observed field exists, so setVariable refuses every id and
 * executeBindings only clears the dirty mask. The mask starts fully set and is narrowed to 0x1 by
 * the constructor's invalidateAll.
 */
package com.beldevia.whitelabel.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.beldevia.whitelabel.R;

/**
 * Binding for fragment_lock_bike. No binding expressions read anything, so it only locates the views.
 */
public class FragmentLockBikeBindingImpl extends FragmentLockBikeBinding {

    /**
     * Slots 1 to 6 follow the ids alphabetically and must match the positions in the private
     * constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_cancel, 1);
        sViewsWithIds.put(R.id.btn_next, 2);
        sViewsWithIds.put(R.id.lock, 3);
        sViewsWithIds.put(R.id.lock_instruction_text, 4);
        sViewsWithIds.put(R.id.progress_bar_layout, 5);
        sViewsWithIds.put(R.id.take_picture_view, 6);
    }

    public FragmentLockBikeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root at 0, then one slot per view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private FragmentLockBikeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , LayoutProgressBarBinding.bind((View) bindings[5])
            , (androidx.compose.ui.platform.ComposeView) bindings[6]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the one dirty bit, so the first frame runs executeBindings and hasPendingBindings
        // reports false afterward.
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
        // Nothing is applied to views, so clearing the mask is the whole rebind.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
