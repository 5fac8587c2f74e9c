/*
 * Stores final references to five views of one layout: two LinearLayouts, a MSGridView, a
 * ChangeBgScrollView and a TopBar. ForumBindingImpl resolves them by id and passes them to the
 * protected constructor.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.ChangeBgScrollView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class ForumBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout classForumLayout;

  @NonNull
  public final MSGridView funcsGrid;

  @NonNull
  public final ChangeBgScrollView scrollView;

  @NonNull
  public final LinearLayout schoolForumLayout;

  @NonNull
  public final TopBar topBar;

  /**
   * The argument order must match the casts in ForumBindingImpl. Each view is written once into
   * its final field.
   */
  protected ForumBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      LinearLayout classForumLayout, MSGridView funcsGrid, ChangeBgScrollView scrollView,
      LinearLayout schoolForumLayout, TopBar topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.classForumLayout = classForumLayout;
    this.funcsGrid = funcsGrid;
    this.scrollView = scrollView;
    this.schoolForumLayout = schoolForumLayout;
    this.topBar = topBar;
  }
}
