/*
 * Holds typed references to the views of the phone registration layout, so a screen can read and
 * wire them without looking up ids. The static inflate and bind methods go through ViewDataBinding
 * with the default binding component, which picks the concrete binding registered for
 * R.layout.fragment_phone_registration. That subclass locates the views and passes them to the
 * protected constructor, which stores each one in a final field. The included progress bar arrives
 * already wrapped in its own LayoutProgressBarBinding, so callers reach its spinner through
 * progressBarLayout.progressBar.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Base binding for fragment_phone_registration: each view with an id as a final field, supplied by the subclass.
 */
public abstract class FragmentPhoneRegistrationBinding extends ViewDataBinding {
  @NonNull
  public final TextView acceptTermsText;
  @NonNull
  public final Button btnVerifyCall;
  @NonNull
  public final Button btnVerifySMS;
  @NonNull
  public final Spinner countrySpinner;
  @NonNull
  public final EditText etLoginPhone;
  @NonNull
  public final LayoutProgressBarBinding progressBarLayout;
  @NonNull
  public final CheckBox signTermsChb;

  protected FragmentPhoneRegistrationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView acceptTermsText, Button btnVerifyCall, Button btnVerifySMS, Spinner countrySpinner, EditText etLoginPhone, LayoutProgressBarBinding progressBarLayout, CheckBox signTermsChb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptTermsText = acceptTermsText;
    this.btnVerifyCall = btnVerifyCall;
    this.btnVerifySMS = btnVerifySMS;
    this.countrySpinner = countrySpinner;
    this.etLoginPhone = etLoginPhone;
    this.progressBarLayout = progressBarLayout;
    this.signTermsChb = signTermsChb;
  }

  @NonNull
  public static FragmentPhoneRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The root is only used for layout parameters unless attachToRoot is true, in which case the
    // inflated view is also added to it; the binding returned is the same either way.
    return inflateInternal(inflater, R.layout.fragment_phone_registration, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPhoneRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes of the XML root are not applied until the caller adds
    // the view to a container.
    return inflate(inflater, null, false);
  }

  public static FragmentPhoneRegistrationBinding bind(@NonNull View view) {
    // Expects the root view of an inflated fragment_phone_registration, since the cast assumes the
    // binding found for that layout.
    return (FragmentPhoneRegistrationBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_phone_registration);
  }
}
