/*
 * Supplies the concrete binding for the single vehicle details layout. The static table maps 27
 * view ids to slots 1 to 27, mapBindings fills a 28-slot array with slot 0 as the root
 * RelativeLayout, and the private constructor hands each slot to the matching base-class field.
 * There are no variables or observed fields, so rebinding only clears the dirty flags, and callers
 * use the binding for its typed view references.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldevia.whitelabel.R;

public class SingleBikeDetailsBindingImpl extends SingleBikeDetailsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These slot numbers must agree with the indices read in the constructor. For example,
        // battery_level is slot 14 and becomes batteryLevel through bindings[14].
        sViewsWithIds.put(R.id.singleDescriptionLayout, 1);
        sViewsWithIds.put(R.id.closeBtn, 2);
        sViewsWithIds.put(R.id.giftLayout, 3);
        sViewsWithIds.put(R.id.giftIcon, 4);
        sViewsWithIds.put(R.id.giftTitle, 5);
        sViewsWithIds.put(R.id.divider1, 6);
        sViewsWithIds.put(R.id.fleet_name, 7);
        sViewsWithIds.put(R.id.bike_image, 8);
        sViewsWithIds.put(R.id.thunder, 9);
        sViewsWithIds.put(R.id.vehicle_name, 10);
        sViewsWithIds.put(R.id.vehicle_type, 11);
        sViewsWithIds.put(R.id.distance_layout, 12);
        sViewsWithIds.put(R.id.distance, 13);
        sViewsWithIds.put(R.id.battery_level, 14);
        sViewsWithIds.put(R.id.singlePricePanel, 15);
        sViewsWithIds.put(R.id.singleScanPrice, 16);
        sViewsWithIds.put(R.id.singleUnclock, 17);
        sViewsWithIds.put(R.id.minute_price_panel, 18);
        sViewsWithIds.put(R.id.singlePriceValue, 19);
        sViewsWithIds.put(R.id.singlePer, 20);
        sViewsWithIds.put(R.id.ring, 21);
        sViewsWithIds.put(R.id.report_missing, 22);
        sViewsWithIds.put(R.id.reserve, 23);
        sViewsWithIds.put(R.id.route, 24);
        sViewsWithIds.put(R.id.planList, 25);
        sViewsWithIds.put(R.id.groupRideBtn, 26);
        sViewsWithIds.put(R.id.scanBtn, 27);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public SingleBikeDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 is one past the highest slot, 27, because slot 0 holds the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private SingleBikeDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no local fields are observed. Arguments follow the base constructor's
        // parameter order, not slot order: bindings[14] comes first, and bindings[1], the
        // CardView, lands in singleDescriptionLayout.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[14]
            , (com.beldevia.whitelabel.views.ImageView_) bindings[8]
            , (com.beldevia.whitelabel.views.ImageView_) bindings[2]
            , (com.beldevia.whitelabel.views.TextView_) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.view.View) bindings[6]
            , (com.beldevia.whitelabel.views.TextView_) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (com.beldevia.whitelabel.views.VButton) bindings[26]
            , (android.widget.LinearLayout) bindings[18]
            , (androidx.compose.ui.platform.ComposeView) bindings[25]
            , (com.beldevia.whitelabel.views.VButton) bindings[22]
            , (com.beldevia.whitelabel.views.VButton) bindings[23]
            , (com.beldevia.whitelabel.views.VButton) bindings[21]
            , (com.beldevia.whitelabel.views.VButton) bindings[24]
            , (com.beldevia.whitelabel.views.VButton) bindings[27]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (com.beldevia.whitelabel.views.TextView_) bindings[20]
            , (android.widget.LinearLayout) bindings[15]
            , (com.beldevia.whitelabel.views.TextView_) bindings[19]
            , (com.beldevia.whitelabel.views.TextView_) bindings[16]
            , (com.beldevia.whitelabel.views.TextView_) bindings[17]
            , (com.beldevia.whitelabel.views.ImageView_) bindings[9]
            , (com.beldevia.whitelabel.views.TextView_) bindings[10]
            , (com.beldevia.whitelabel.views.TextView_) bindings[11]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then records this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; setting it marks a pending pass that executeBindings will
                // clear.
                mDirtyFlags = 0x1L;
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
        // Returns true for any variableId and stores nothing, since the flag map lists no
        // variable.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no field change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, the pass only resets the flags, so hasPendingBindings
        // turns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
