/*
 * Declares typed handles to the views of the single vehicle details layout, plus the static ways
 * to create a binding for it. Every inflate overload ends in inflateInternal with
 * R.layout.single_bike_details, and DataBindingUtil's default component is used when none is
 * given. bind wraps a view that already holds that layout. A concrete subclass supplies each view
 * through the protected constructor, which stores it in a public final field that stays fixed for
 * the life of the binding.
 */
package com.beldevia.whitelabel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.views.ImageView_;
import com.beldevia.whitelabel.views.TextView_;
import com.beldevia.whitelabel.views.VButton;

public abstract class SingleBikeDetailsBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar batteryLevel;

  @NonNull
  public final ImageView_ bikeImage;

  @NonNull
  public final ImageView_ closeBtn;

  @NonNull
  public final TextView_ distance;

  @NonNull
  public final LinearLayout distanceLayout;

  @NonNull
  public final View divider1;

  @NonNull
  public final TextView_ fleetName;

  @NonNull
  public final ImageView giftIcon;

  @NonNull
  public final ConstraintLayout giftLayout;

  @NonNull
  public final TextView giftTitle;

  @NonNull
  public final VButton groupRideBtn;

  @NonNull
  public final LinearLayout minutePricePanel;

  /**
   * A ComposeView placed inside this view-based layout, so callers can put Compose content in it.
   */
  @NonNull
  public final ComposeView planList;

  @NonNull
  public final VButton reportMissing;

  @NonNull
  public final VButton reserve;

  @NonNull
  public final VButton ring;

  @NonNull
  public final VButton route;

  @NonNull
  public final VButton scanBtn;

  @NonNull
  public final CardView singleDescriptionLayout;

  @NonNull
  public final TextView_ singlePer;

  @NonNull
  public final LinearLayout singlePricePanel;

  @NonNull
  public final TextView_ singlePriceValue;

  @NonNull
  public final TextView_ singleScanPrice;

  @NonNull
  public final TextView_ singleUnclock;

  @NonNull
  public final ImageView_ thunder;

  @NonNull
  public final TextView_ vehicleName;

  @NonNull
  public final TextView_ vehicleType;

  /**
   * The subclass picks each view from its slot array and passes it here. Its argument order must
   * match this parameter order: many arguments share a type, so a swap would still compile but
   * wire the wrong view. _localFieldCount goes straight to ViewDataBinding as the number of
   * observed fields.
   */
  protected SingleBikeDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar batteryLevel, ImageView_ bikeImage, ImageView_ closeBtn, TextView_ distance,
      LinearLayout distanceLayout, View divider1, TextView_ fleetName, ImageView giftIcon,
      ConstraintLayout giftLayout, TextView giftTitle, VButton groupRideBtn,
      LinearLayout minutePricePanel, ComposeView planList, VButton reportMissing, VButton reserve,
      VButton ring, VButton route, VButton scanBtn, CardView singleDescriptionLayout,
      TextView_ singlePer, LinearLayout singlePricePanel, TextView_ singlePriceValue,
      TextView_ singleScanPrice, TextView_ singleUnclock, ImageView_ thunder,
      TextView_ vehicleName, TextView_ vehicleType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryLevel = batteryLevel;
    this.bikeImage = bikeImage;
    this.closeBtn = closeBtn;
    this.distance = distance;
    this.distanceLayout = distanceLayout;
    this.divider1 = divider1;
    this.fleetName = fleetName;
    this.giftIcon = giftIcon;
    this.giftLayout = giftLayout;
    this.giftTitle = giftTitle;
    this.groupRideBtn = groupRideBtn;
    this.minutePricePanel = minutePricePanel;
    this.planList = planList;
    this.reportMissing = reportMissing;
    this.reserve = reserve;
    this.ring = ring;
    this.route = route;
    this.scanBtn = scanBtn;
    this.singleDescriptionLayout = singleDescriptionLayout;
    this.singlePer = singlePer;
    this.singlePricePanel = singlePricePanel;
    this.singlePriceValue = singlePriceValue;
    this.singleScanPrice = singleScanPrice;
    this.singleUnclock = singleUnclock;
    this.thunder = thunder;
    this.vehicleName = vehicleName;
    this.vehicleType = vehicleType;
  }

  @NonNull
  public static SingleBikeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; attachToRoot decides whether the inflated view is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SingleBikeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component is passed through untyped. inflateInternal inflates
    // R.layout.single_bike_details and returns the binding created for it.
    return inflateInternal(inflater, R.layout.single_bike_details, root, attachToRoot, component);
  }

  @NonNull
  public static SingleBikeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the caller must add the root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SingleBikeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so the deprecated form also never attaches the view.
    return inflateInternal(inflater, R.layout.single_bike_details, null, false, component);
  }

  public static SingleBikeDetailsBinding bind(@NonNull View view) {
    // The view must come from R.layout.single_bike_details.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SingleBikeDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding, and it is cast here, so the cast only holds
    // for a view of this layout.
    return (SingleBikeDetailsBinding)bind(component, view, R.layout.single_bike_details);
  }
}
