/*
 * Holds the launcher layout's root and its two image views as final fields, set once from the
 * views the subclass finds.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for activity_launcher, the splash: its root, the full-screen logo and the logo.
 */
public abstract class ActivityLauncherBinding extends ViewDataBinding {
  /**
   * fullScreenLogo and logoMain are both plain ImageViews, and the layout declares no variable.
   */
  @NonNull
  public final ImageView fullScreenLogo;
  @NonNull
  public final RelativeLayout layout;
  @NonNull
  public final ImageView logoMain;

  protected ActivityLauncherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView fullScreenLogo, RelativeLayout layout, ImageView logoMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fullScreenLogo = fullScreenLogo;
    this.layout = layout;
    this.logoMain = logoMain;
  }
}
