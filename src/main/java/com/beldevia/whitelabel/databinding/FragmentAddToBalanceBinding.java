/*
 * Exposes the views of fragment_add_to_balance as typed fields: a Compose host, an auto-reload
 * switch inside its own LinearLayout, a VButton, two icons and several text views for the balance
 * limits and the card. Callers get an instance from inflate, which builds the tree, or from bind,
 * which wraps a tree already inflated. Either way the subclass fills every field once and none is
 * reassigned.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.compose.ui.platform.ComposeView;
import com.beldevia.whitelabel.views.VButton;

/**
 * Base binding for fragment_add_to_balance: each view with an id as a final field, supplied by the subclass.
 */
public abstract class FragmentAddToBalanceBinding extends ViewDataBinding {
  /**
   * Typed as ComposeView, so its content is given as Compose UI rather than through an adapter.
   */
  @NonNull
  public final ComposeView amountsRecyclerView;
  @NonNull
  public final SwitchCompat autoReloadSelectBox;
  @NonNull
  public final LinearLayout autopayLayout;
  @NonNull
  public final TextView autoreloadTitle;
  @NonNull
  public final TextView balanceTv;
  @NonNull
  public final VButton btnPay;
  @NonNull
  public final TextView cardNumber;
  @NonNull
  public final ImageView googlePayIcon;
  @NonNull
  public final ImageView infoIcon;
  @NonNull
  public final TextView maxBalanceTv;
  @NonNull
  public final TextView minBalanceTv;

  /**
   * The argument order must match the slots the subclass assigns. Swapping two views of the same
   * type would compile and quietly bind the wrong one.
   */
  protected FragmentAddToBalanceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView amountsRecyclerView, SwitchCompat autoReloadSelectBox, LinearLayout autopayLayout, TextView autoreloadTitle, TextView balanceTv, VButton btnPay, TextView cardNumber, ImageView googlePayIcon, ImageView infoIcon, TextView maxBalanceTv, TextView minBalanceTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amountsRecyclerView = amountsRecyclerView;
    this.autoReloadSelectBox = autoReloadSelectBox;
    this.autopayLayout = autopayLayout;
    this.autoreloadTitle = autoreloadTitle;
    this.balanceTv = balanceTv;
    this.btnPay = btnPay;
    this.cardNumber = cardNumber;
    this.googlePayIcon = googlePayIcon;
    this.infoIcon = infoIcon;
    this.maxBalanceTv = maxBalanceTv;
    this.minBalanceTv = minBalanceTv;
  }

  /**
   * Uses the default binding component. root supplies layout params for the new tree even when
   * attachToRoot is false.
   */
  @NonNull
  public static FragmentAddToBalanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_add_to_balance, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAddToBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view must be the root of a tree inflated from fragment_add_to_balance, since the lookup is
   * keyed by that layout.
   */
  public static FragmentAddToBalanceBinding bind(@NonNull View view) {
    return (FragmentAddToBalanceBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_add_to_balance);
  }
}
