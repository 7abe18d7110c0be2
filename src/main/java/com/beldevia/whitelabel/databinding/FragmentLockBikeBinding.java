/*
 * Exposes the views of fragment_lock_bike as typed fields: cancel and next Buttons, a lock
 * ImageView, an instruction text, a ComposeView host, and the included progress bar as its own
 * binding. The subclass fills each field once through the constructor. Callers begin from inflate
 * or from bind on a tree already inflated from this layout.
 */
package com.beldevia.whitelabel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.beldevia.whitelabel.R;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base binding for fragment_lock_bike: each view with an id as a final field, supplied by the subclass.
 */
public abstract class FragmentLockBikeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;
  @NonNull
  public final Button btnNext;
  @NonNull
  public final ImageView lock;
  @NonNull
  public final TextView lockInstructionText;
  /**
   * A binding of the included progress bar layout rather than a view.
   */
  @NonNull
  public final LayoutProgressBarBinding progressBarLayout;
  @NonNull
  public final ComposeView takePictureView;

  /**
   * btnCancel and btnNext are both Buttons, so swapping them in the argument order compiles and
   * binds the wrong one.
   */
  protected FragmentLockBikeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCancel, Button btnNext, ImageView lock, TextView lockInstructionText, LayoutProgressBarBinding progressBarLayout, ComposeView takePictureView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnNext = btnNext;
    this.lock = lock;
    this.lockInstructionText = lockInstructionText;
    this.progressBarLayout = progressBarLayout;
    this.takePictureView = takePictureView;
  }

  @NonNull
  public static FragmentLockBikeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_lock_bike, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent and no attachment, so the root gets layout params only once a container adds it.
   */
  @NonNull
  public static FragmentLockBikeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentLockBikeBinding bind(@NonNull View view) {
    return (FragmentLockBikeBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_lock_bike);
  }
}
