/*
 * Exposes the distance unit text of the drawer header as a typed field, over a header view that is
 * already inflated.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.beldevia.whitelabel.R;

/** Binding for nav_header_home, the drawer's header (the other views are found by id). */
public final class NavHeaderHomeBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TextView distanceUomTv;

  private NavHeaderHomeBinding(@NonNull View rootView, @NonNull TextView distanceUomTv) {
    this.rootView = rootView;
    this.distanceUomTv = distanceUomTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderHomeBinding bind(@NonNull View rootView) {
    // The lookup happens here in bind, so the view is found once and the constructor only stores
    // what it is given.
    return new NavHeaderHomeBinding(rootView, rootView.findViewById(R.id.distance_uom_tv));
  }
}
