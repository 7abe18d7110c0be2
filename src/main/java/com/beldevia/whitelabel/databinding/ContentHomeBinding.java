/*
 * Gives the home content layout a typed handle on its Compose host, its message text view and the
 * binding of the included ride view, plus a slot for the home view model. The concrete subclass
 * finds these views and fills the final fields once, at construction. After that, only mViewModel
 * changes, through setViewModel.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.beldevia.whitelabel.R;
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel;
import com.beldevia.whitelabel.views.TextView_;

/**
 * Base binding for content_home: the Compose home screen, the instruction message and the
 * included ride view; variable viewModel.
 */
public abstract class ContentHomeBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView homeScreen;
  @NonNull
  public final TextView_ loadingViewMessage;
  @NonNull
  public final RideViewBinding rideView;

  @Nullable
  protected HomeActivityViewModel mViewModel;

  protected ContentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView homeScreen, TextView_ loadingViewMessage, RideViewBinding rideView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.homeScreen = homeScreen;
    this.loadingViewMessage = loadingViewMessage;
    this.rideView = rideView;
  }

  public abstract void setViewModel(@Nullable HomeActivityViewModel viewModel);

  @Nullable
  public HomeActivityViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * The lookup is keyed by R.layout.content_home, so the view must be the root of a tree inflated
   * from that layout for the cast to hold.
   */
  public static ContentHomeBinding bind(@NonNull View view) {
    return (ContentHomeBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.content_home);
  }
}
