/*
 * Declares the reservation panel's views as final fields, along with a HomeActivityViewModel
 * variable. The concrete subclass locates the views and implements setViewModel. Unlike the other
 * data bindings in this package it has no static inflate or bind, so an instance only comes from
 * code that constructs the subclass directly.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.beldevia.whitelabel.viewModels.HomeActivityViewModel;
import com.beldevia.whitelabel.views.TextView_;
import com.beldevia.whitelabel.views.VButton;

/**
 * Base of the given ReserveViewNewBindingImpl (the reservation panel before Compose's ReserveView;
 * nothing inflates it now): its views and variable viewModel.
 */
public abstract class ReserveViewNewBinding extends ViewDataBinding {
  @NonNull public final VButton cancelReservationBtn;
  @NonNull public final View divider;
  @NonNull public final ImageView resBikeImage;
  @NonNull public final TextView_ resCode1;
  @NonNull public final TextView_ resCode2;
  @NonNull public final TextView_ resCode3;
  @NonNull public final TextView_ resCode4;
  @NonNull public final TextView_ resMinutePrice;
  @NonNull public final LinearLayout resPriceLayout;
  @NonNull public final LinearLayout resSecondLocker;
  @NonNull public final TextView_ resSinglePer;
  @NonNull public final ImageView resThunderIcon;
  @NonNull public final TextView_ resVehicleCode;
  @NonNull public final TextView_ reserveTime;
  @NonNull public final VButton ringBike;
  @NonNull public final VButton startReservedRideBtn;

  /**
   * Null until setViewModel runs; getViewModel returns the same reference that the subclass
   * stored.
   */
  @Nullable
  protected HomeActivityViewModel mViewModel;

  /**
   * The views arrive in the same order as the fields, and the subclass passes them by position.
   * Views of the same type, such as resCode1 and resCode2, would be silently swapped if the order
   * changed, because no cast would fail.
   */
  protected ReserveViewNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      VButton cancelReservationBtn, View divider, ImageView resBikeImage, TextView_ resCode1, TextView_ resCode2,
      TextView_ resCode3, TextView_ resCode4, TextView_ resMinutePrice, LinearLayout resPriceLayout,
      LinearLayout resSecondLocker, TextView_ resSinglePer, ImageView resThunderIcon, TextView_ resVehicleCode,
      TextView_ reserveTime, VButton ringBike, VButton startReservedRideBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelReservationBtn = cancelReservationBtn;
    this.divider = divider;
    this.resBikeImage = resBikeImage;
    this.resCode1 = resCode1;
    this.resCode2 = resCode2;
    this.resCode3 = resCode3;
    this.resCode4 = resCode4;
    this.resMinutePrice = resMinutePrice;
    this.resPriceLayout = resPriceLayout;
    this.resSecondLocker = resSecondLocker;
    this.resSinglePer = resSinglePer;
    this.resThunderIcon = resThunderIcon;
    this.resVehicleCode = resVehicleCode;
    this.reserveTime = reserveTime;
    this.ringBike = ringBike;
    this.startReservedRideBtn = startReservedRideBtn;
  }

  /**
   * Abstract: storing the model and any rebind are left to the subclass.
   */
  public abstract void setViewModel(@Nullable HomeActivityViewModel viewModel);

  @Nullable
  public HomeActivityViewModel getViewModel() {
    return mViewModel;
  }
}
