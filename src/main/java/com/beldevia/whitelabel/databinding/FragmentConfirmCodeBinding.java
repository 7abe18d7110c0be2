/*
 * Exposes the views of fragment_confirm_code as typed fields: an OtpView for the code, a verify
 * Button, resend and phone texts, two instruction LinearLayouts, and the included progress bar as
 * its own binding. The subclass fills each field once through the constructor. Callers begin from
 * inflate, which builds the tree, or from bind, which wraps a tree already inflated from this
 * layout.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.beldevia.whitelabel.views.OtpView;

/**
 * Base binding for fragment_confirm_code: each view with an id as a final field, supplied by the subclass.
 */
public abstract class FragmentConfirmCodeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnConfirmationVerify;
  @NonNull
  public final LinearLayout callInstructionLayout;
  @NonNull
  public final OtpView etConfirmationCode;
  /**
   * A binding of the included progress bar layout, not a view. The views inside it are reached
   * through its fields.
   */
  @NonNull
  public final LayoutProgressBarBinding progressBar;
  @NonNull
  public final LinearLayout smsInstructionLayout;
  @NonNull
  public final TextView tvConfirmationCodePhone;
  @NonNull
  public final TextView tvConfirmationResend;

  /**
   * Both LinearLayouts and both TextViews share a type, so swapping them in the argument order
   * compiles but binds the wrong view.
   */
  protected FragmentConfirmCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnConfirmationVerify, LinearLayout callInstructionLayout, OtpView etConfirmationCode, LayoutProgressBarBinding progressBar, LinearLayout smsInstructionLayout, TextView tvConfirmationCodePhone, TextView tvConfirmationResend) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirmationVerify = btnConfirmationVerify;
    this.callInstructionLayout = callInstructionLayout;
    this.etConfirmationCode = etConfirmationCode;
    this.progressBar = progressBar;
    this.smsInstructionLayout = smsInstructionLayout;
    this.tvConfirmationCodePhone = tvConfirmationCodePhone;
    this.tvConfirmationResend = tvConfirmationResend;
  }

  @NonNull
  public static FragmentConfirmCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_confirm_code, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentConfirmCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view must be the root of a tree inflated from fragment_confirm_code, as the lookup is
   * keyed by that layout.
   */
  public static FragmentConfirmCodeBinding bind(@NonNull View view) {
    return (FragmentConfirmCodeBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_confirm_code);
  }
}
