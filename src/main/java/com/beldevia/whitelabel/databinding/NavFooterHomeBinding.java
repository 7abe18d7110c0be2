/*
 * Gives the drawer footer's views as fields: the partner label, three logo image views and the
 * container of the secondary logos. bind only wraps a root that is already inflated, and the
 * constructor looks each field up once by id.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.beldevia.whitelabel.R;
import com.facebook.drawee.view.SimpleDraweeView;

/** Binding for nav_footer_home, the drawer's sponsor logos. */
public final class NavFooterHomeBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final View labelPartner;
  @NonNull
  public final SimpleDraweeView sponsorLogo1;
  @NonNull
  public final SimpleDraweeView sponsorLogo2;
  @NonNull
  public final SimpleDraweeView sponsorLogo3;
  @NonNull
  public final View sponsorSecondaryLogos;

  private NavFooterHomeBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // Each lookup searches the whole subtree under the root, so these views may sit at any depth
    // in the footer.
    this.labelPartner = rootView.findViewById(R.id.label_partner);
    this.sponsorLogo1 = rootView.findViewById(R.id.sponsor_logo1);
    this.sponsorLogo2 = rootView.findViewById(R.id.sponsor_logo2);
    this.sponsorLogo3 = rootView.findViewById(R.id.sponsor_logo3);
    this.sponsorSecondaryLogos = rootView.findViewById(R.id.sponsor_secondary_logos);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavFooterHomeBinding bind(@NonNull View rootView) {
    return new NavFooterHomeBinding(rootView);
  }
}
