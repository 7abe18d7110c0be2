/*
 * Declares the home layout's views and nested bindings as final fields, each set once by the
 * constructor, plus the view-model slot that a subclass fills.
 */
package com.beldevia.whitelabel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevia.whitelabel.viewModels.HomeActivityViewModel;

/**
 * Base binding for activity_home: the drawer, the home content and the drawer's header, menu and
 * footer; variable viewModel.
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;
  /**
   * The footer, header and home content are included layouts with bindings of their own, reached
   * through these fields.
   */
  @NonNull
  public final NavFooterHomeBinding footerLayout;
  @NonNull
  public final NavHeaderHomeBinding headerLayout;
  @NonNull
  public final ContentHomeBinding homeContent;
  @NonNull
  public final RecyclerView menuItemsRv;

  /**
   * Written by the subclass's setViewModel and read back by getViewModel; it stays null until set.
   */
  @Nullable
  protected HomeActivityViewModel mViewModel;

  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, NavFooterHomeBinding footerLayout, NavHeaderHomeBinding headerLayout,
      ContentHomeBinding homeContent, RecyclerView menuItemsRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.homeContent = homeContent;
    this.menuItemsRv = menuItemsRv;
  }

  /**
   * A subclass must store the value in mViewModel for getViewModel to return it.
   */
  public abstract void setViewModel(@Nullable HomeActivityViewModel viewModel);

  @Nullable
  public HomeActivityViewModel getViewModel() {
    return mViewModel;
  }
}
