/*
 * Holds a ViewPager, a TabLayout and a TopBar from one layout, plus a bindable viewModel of type
 * ClickHandler. Subclasses must store that viewModel through setViewModel.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.tablayout.TabLayout;

public abstract class TabPagerBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TopBar topBar;

  @Bindable
  protected ClickHandler viewModel;

  protected TabPagerBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ViewPager pager, TabLayout tabLayout, TopBar topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.topBar = topBar;
  }

  /**
   * Subclasses must accept null here, as the annotation declares.
   */
  public abstract void setViewModel(@Nullable ClickHandler viewModel);
}
