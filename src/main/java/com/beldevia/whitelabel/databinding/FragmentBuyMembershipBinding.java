/*
 * Exposes the views of fragment_buy_membership as typed fields. Most are TextView_ labels for the
 * membership name, fleet, amount, expiry and three descriptions; the rest are a CardView and a
 * payment row with its card text, icon and VButton. The included progress bar layout appears as
 * its own binding rather than as a view. The subclass fills every field once through the
 * constructor, and callers start from inflate or from bind on an already inflated tree.
 */
package com.beldevia.whitelabel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.beldevia.whitelabel.R;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.beldevia.whitelabel.views.TextView_;
import com.beldevia.whitelabel.views.VButton;

/**
 * Base binding for fragment_buy_membership: each view with an id as a final field, supplied by the subclass.
 */
public abstract class FragmentBuyMembershipBinding extends ViewDataBinding {
  @NonNull
  public final TextView_ amountTv;
  @NonNull
  public final VButton btnPay;
  @NonNull
  public final TextView cardNumber;
  @NonNull
  public final TextView_ description;
  @NonNull
  public final TextView_ description1;
  @NonNull
  public final TextView_ description2;
  @NonNull
  public final TextView_ expirationDateTv;
  @NonNull
  public final TextView_ fleetNameTv;
  @NonNull
  public final ImageView googlePayIcon;
  @NonNull
  public final CardView membershipLayout;
  @NonNull
  public final TextView_ membershipNameTv;
  @NonNull
  public final LinearLayout paymentLayout;
  /**
   * A binding for the included progress bar layout, not a view. The views inside it are reached
   * through its own fields.
   */
  @NonNull
  public final LayoutProgressBarBinding progressBarLayout;

  /**
   * Seven of the thirteen arguments are TextView_, so their order must match the subclass slots
   * exactly. A swap compiles and binds the wrong label.
   */
  protected FragmentBuyMembershipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView_ amountTv, VButton btnPay, TextView cardNumber, TextView_ description, TextView_ description1, TextView_ description2, TextView_ expirationDateTv, TextView_ fleetNameTv, ImageView googlePayIcon, CardView membershipLayout, TextView_ membershipNameTv, LinearLayout paymentLayout, LayoutProgressBarBinding progressBarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amountTv = amountTv;
    this.btnPay = btnPay;
    this.cardNumber = cardNumber;
    this.description = description;
    this.description1 = description1;
    this.description2 = description2;
    this.expirationDateTv = expirationDateTv;
    this.fleetNameTv = fleetNameTv;
    this.googlePayIcon = googlePayIcon;
    this.membershipLayout = membershipLayout;
    this.membershipNameTv = membershipNameTv;
    this.paymentLayout = paymentLayout;
    this.progressBarLayout = progressBarLayout;
  }

  @NonNull
  public static FragmentBuyMembershipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_buy_membership, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attachment, so the root gets layout params only when a
   * container adds it.
   */
  @NonNull
  public static FragmentBuyMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view must be the root of a tree inflated from fragment_buy_membership, since the lookup is
   * keyed by that layout.
   */
  public static FragmentBuyMembershipBinding bind(@NonNull View view) {
    return (FragmentBuyMembershipBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_buy_membership);
  }
}
