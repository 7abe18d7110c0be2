/*
 * Exposes the ride view's distance and points text views as fields over a root that is already
 * inflated, each looked up once by id.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.beldevia.whitelabel.R;

/** Binding for ride_view, the ride's distance and points. */
public final class RideViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TextView endRideDistance;
  @NonNull
  public final TextView points;

  private RideViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // The views are looked up in the constructor rather than passed in, so bind is only a call to
    // new.
    this.endRideDistance = rootView.findViewById(R.id.end_ride_distance);
    this.points = rootView.findViewById(R.id.points);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RideViewBinding bind(@NonNull View rootView) {
    return new RideViewBinding(rootView);
  }
}
