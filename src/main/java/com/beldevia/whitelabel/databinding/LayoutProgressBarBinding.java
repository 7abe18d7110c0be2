/*
 * Wraps the included progress bar layout so that a parent binding can expose its spinner as a
 * typed field. It is a plain view binding, built over a root that is already inflated.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for layout_progress_bar, the spinner that screens include over their form: its root
 * and the ProgressBar inside.
 */
public final class LayoutProgressBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final ProgressBar progressBar;

  private LayoutProgressBarBinding(@NonNull View rootView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProgressBarBinding bind(@NonNull View rootView) {
    // The ProgressBar is taken as the root's first child, not by id: the root must be a ViewGroup
    // whose child 0 is a ProgressBar, or a cast throws ClassCastException.
    return new LayoutProgressBarBinding(rootView, (ProgressBar) ((ViewGroup) rootView).getChildAt(0));
  }
}
