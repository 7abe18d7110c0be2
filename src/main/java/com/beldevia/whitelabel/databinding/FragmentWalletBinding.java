/*
 * Gives the wallet screen its ComposeView, into which the screen sets its Compose content, and a
 * bindable viewModel variable. inflate and bind resolve the concrete subclass through
 * DataBindingUtil for R.layout.fragment_wallet. The subclass implements setViewModel and fills
 * mViewModel, which getViewModel only reads back.
 */
package com.beldevia.whitelabel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.viewModels.WalletFragmentViewModel;

/**
 * Base binding for fragment_wallet: the Compose view the wallet is drawn in, and the view model
 * variable, supplied by the subclass.
 */
public abstract class FragmentWalletBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView walletComposeView;

  @Bindable
  protected WalletFragmentViewModel mViewModel;

  protected FragmentWalletBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView walletComposeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.walletComposeView = walletComposeView;
  }

  /**
   * Abstract because the base class cannot store or rebind the variable itself; the subclass does
   * both.
   */
  public abstract void setViewModel(@Nullable WalletFragmentViewModel viewModel);

  @Nullable
  public WalletFragmentViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_wallet, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentWalletBinding bind(@NonNull View view) {
    return (FragmentWalletBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_wallet);
  }
}
