/*
 * Binds the reservation card layout to a HomeActivityViewModel and shows its reserveTimer LiveData
 * string in the reserveTime text view. setViewModel and LiveData updates each OR a bit into
 * mDirtyFlags and ask for a rebind. executeBindings then takes and clears those bits under the
 * lock, re-reads the timer from the view model, moves the LiveData observer to it and writes its
 * current value as text. The id-mapped views in slots 2 to 16 are only handed to the base class
 * for callers to use.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldevia.whitelabel.BR;
import com.beldevia.whitelabel.R;

public class ReserveViewNewBindingImpl extends ReserveViewNewBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 16 come from view ids and slot 0 is the root, giving 17 slots. Slot 1, the
        // reserveTime text view, is not looked up by id in this table.
        sViewsWithIds.put(R.id.res_bike_image, 2);
        sViewsWithIds.put(R.id.res_thunder_icon, 3);
        sViewsWithIds.put(R.id.res_vehicle_code, 4);
        sViewsWithIds.put(R.id.res_secondLocker, 5);
        sViewsWithIds.put(R.id.res_code1, 6);
        sViewsWithIds.put(R.id.res_code2, 7);
        sViewsWithIds.put(R.id.res_code3, 8);
        sViewsWithIds.put(R.id.res_code4, 9);
        sViewsWithIds.put(R.id.divider, 10);
        sViewsWithIds.put(R.id.res_price_layout, 11);
        sViewsWithIds.put(R.id.res_minute_price, 12);
        sViewsWithIds.put(R.id.res_singlePer, 13);
        sViewsWithIds.put(R.id.ring_bike, 14);
        sViewsWithIds.put(R.id.cancel_reservation_btn, 15);
        sViewsWithIds.put(R.id.start_reserved_ride_btn, 16);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ReserveViewNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ReserveViewNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one local field, which updateLiveDataRegistration uses as index 0 for the
        // reserveTimer LiveData.
        super(bindingComponent, root, 1
            , (com.beldevia.whitelabel.views.VButton) bindings[15]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (com.beldevia.whitelabel.views.TextView_) bindings[6]
            , (com.beldevia.whitelabel.views.TextView_) bindings[7]
            , (com.beldevia.whitelabel.views.TextView_) bindings[8]
            , (com.beldevia.whitelabel.views.TextView_) bindings[9]
            , (com.beldevia.whitelabel.views.TextView_) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[5]
            , (com.beldevia.whitelabel.views.TextView_) bindings[13]
            , (android.widget.ImageView) bindings[3]
            , (com.beldevia.whitelabel.views.TextView_) bindings[4]
            , (com.beldevia.whitelabel.views.TextView_) bindings[1]
            , (com.beldevia.whitelabel.views.VButton) bindings[14]
            , (com.beldevia.whitelabel.views.VButton) bindings[16]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The reserveTime view's tag is cleared here, once mapping has found it, just like the
        // root's.
        this.reserveTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the catch-all bit and falls inside the 0x7 mask, so the first
                // executeBindings does the full read and setText.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.beldevia.whitelabel.viewModels.HomeActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.beldevia.whitelabel.viewModels.HomeActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 marks the view model itself as changed, so the next pass calls
            // getReserveTimer again and may register a different LiveData.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the reserveTimer LiveData registered in executeBindings; any
                // other local field id is ignored.
                return onChangeViewModelReserveTimer((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelReserveTimer(androidx.lifecycle.LiveData<java.lang.String> ViewModelReserveTimer, int fieldId) {
        // Only field id 0 marks the timer dirty and reports a change. Other ids return false and
        // leave the flags untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and then zeroing under the lock means a change that arrives while views are
        // being set adds a fresh bit and another rebind, instead of being wiped out by this pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.beldevia.whitelabel.viewModels.HomeActivityViewModel viewModel = mViewModel;
        java.lang.String viewModelReserveTimerGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelReserveTimer = null;

        // Any of the three bits triggers a re-read. Example: a new timer value sets 0x1, and since
        // 0x1 & 0x7 is non-zero, getValue is read again and set as text.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.reserveTimer
                viewModelReserveTimer = viewModel.getReserveTimer();
            }
            // Runs even when the LiveData is null, so replacing or clearing the view model drops
            // the old observer. In that case the text is set to null below.
            updateLiveDataRegistration(0, viewModelReserveTimer);


            if (viewModelReserveTimer != null) {
                // read viewModel.reserveTimer.getValue()
                viewModelReserveTimerGetValue = viewModelReserveTimer.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reserveTime, viewModelReserveTimerGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.reserveTimer
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
