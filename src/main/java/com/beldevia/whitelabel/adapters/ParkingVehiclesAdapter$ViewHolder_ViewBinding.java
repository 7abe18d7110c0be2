package com.beldevia.whitelabel.adapters;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.views.ImageView_;
import com.beldevia.whitelabel.views.TextView_;
import com.beldevia.whitelabel.views.VButton;

/**
 * Binds the holder's views and wires the ring button's click to ring().
 */
public class ParkingVehiclesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ParkingVehiclesAdapter.ViewHolder target;

  private View ringView;

  public ParkingVehiclesAdapter$ViewHolder_ViewBinding(final ParkingVehiclesAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.vehicle_name, "field 'vehicleName'", TextView_.class);
    target.batteryLevelPB = Utils.findRequiredViewAsType(source, R.id.battery_level, "field 'batteryLevelPB'", ProgressBar.class);
    target.vehicleIcon = Utils.findRequiredViewAsType(source, R.id.vehicle_icon, "field 'vehicleIcon'", ImageView_.class);
    target.reserveBtn = Utils.findRequiredViewAsType(source, R.id.reserve_btn, "field 'reserveBtn'", VButton.class);
    // Required lookups throw if the id is missing from the layout. The quoted text names the field
    // in that error.
    view = Utils.findRequiredView(source, R.id.ring, "field 'ringBtn' and method 'ring'");
    target.ringBtn = Utils.castView(view, R.id.ring, "field 'ringBtn'", VButton.class);
    ringView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ring();
      }
    });
    target.mReservedTV = Utils.findRequiredViewAsType(source, R.id.reserved_tv, "field 'mReservedTV'", TextView_.class);
    target.remainingTv = Utils.findRequiredViewAsType(source, R.id.remainingTv, "field 'remainingTv'", TextView_.class);
  }

  @Override
  public void unbind() {
    ParkingVehiclesAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleName = null;
    target.batteryLevelPB = null;
    target.vehicleIcon = null;
    target.reserveBtn = null;
    target.ringBtn = null;
    target.mReservedTV = null;
    target.remainingTv = null;

    // Detaching the listener stops the ring view from calling back into a cleared holder.
    ringView.setOnClickListener(null);
    ringView = null;
  }
}
