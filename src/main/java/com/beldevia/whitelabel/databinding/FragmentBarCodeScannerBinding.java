/*
 * Exposes the views of fragment_bar_code_scanner as typed fields: a CodeScannerView, two VButtons,
 * an EditText with an apply icon, a Fresco image view, two Compose hosts, a text view and a plain
 * View named splash. The subclass locates them and supplies them to the constructor once. Callers
 * get an instance from inflate, which builds the tree, or from bind on a tree already inflated
 * from this layout.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.compose.ui.platform.ComposeView;
import com.beldevia.whitelabel.scanner.CodeScannerView;
import com.beldevia.whitelabel.views.VButton;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Base binding for fragment_bar_code_scanner: each view with an id as a final field, supplied by the subclass.
 */
public abstract class FragmentBarCodeScannerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeBtn;
  @NonNull
  public final ImageView codeApplyBtn;
  @NonNull
  public final VButton codeButton;
  @NonNull
  public final EditText codeEditor;
  /**
   * A Fresco SimpleDraweeView, so images go in through its controller or an image URI rather than
   * as a bitmap.
   */
  @NonNull
  public final SimpleDraweeView defaultFleetIconIv;
  @NonNull
  public final VButton flashButton;
  @NonNull
  public final ComposeView planList;
  @NonNull
  public final TextView qrCodeText;
  @NonNull
  public final ComposeView ratesView;
  @NonNull
  public final CodeScannerView scannerView;
  /**
   * Typed as plain View, so only generic calls such as visibility work on it without a cast.
   */
  @NonNull
  public final View splash;

  /**
   * Arguments arrive in slot order. The pairs of ImageViews, VButtons and ComposeViews each share
   * a type, so a swap would compile and bind the wrong view.
   */
  protected FragmentBarCodeScannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeBtn, ImageView codeApplyBtn, VButton codeButton, EditText codeEditor, SimpleDraweeView defaultFleetIconIv, VButton flashButton, ComposeView planList, TextView qrCodeText, ComposeView ratesView, CodeScannerView scannerView, View splash) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeBtn = closeBtn;
    this.codeApplyBtn = codeApplyBtn;
    this.codeButton = codeButton;
    this.codeEditor = codeEditor;
    this.defaultFleetIconIv = defaultFleetIconIv;
    this.flashButton = flashButton;
    this.planList = planList;
    this.qrCodeText = qrCodeText;
    this.ratesView = ratesView;
    this.scannerView = scannerView;
    this.splash = splash;
  }

  @NonNull
  public static FragmentBarCodeScannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflateInternal(inflater, R.layout.fragment_bar_code_scanner, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attachment, so the root gets layout params only once it is
   * added to a container.
   */
  @NonNull
  public static FragmentBarCodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentBarCodeScannerBinding bind(@NonNull View view) {
    return (FragmentBarCodeScannerBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_bar_code_scanner);
  }
}
