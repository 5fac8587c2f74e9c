/*
 * Holds typed references to the views of a list screen, plus a click handler variable. The views
 * are a pull-to-refresh layout with a list, a top bar, count and score text, an empty-data view
 * and an action row. The concrete subclass finds the views and passes them to the protected
 * constructor, which stores each one once in a final field. The handler arrives later through
 * setCallback.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ListRefreshBinding extends ViewDataBinding {

  @NonNull
  public final android.view.View centerPoint;

  @NonNull
  public final android.widget.TextView countData;

  @NonNull
  public final android.widget.LinearLayout actionLayout;

  @NonNull
  public final android.view.View noDataLayout;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.ExpandedListView listView;

  @NonNull
  public final android.widget.TextView scoreData;

  @NonNull
  public final android.widget.TextView scoreTip;

  @NonNull
  public final android.view.View splitBanner;

  @NonNull
  public final com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.TopBar topBar;

  /**
   * Handler that the subclass's click listener forwards to when a click happens. It is null until
   * setCallback runs, and while it is null clicks do nothing.
   */
  @Bindable
  protected ClickHandler callback;

  /**
   * The subclass's super call casts each argument from a fixed slot of the mapped view array, so
   * this parameter order must match it exactly.
   */
  protected ListRefreshBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.view.View centerPoint
    , android.widget.TextView countData
    , android.widget.LinearLayout actionLayout
    , android.view.View noDataLayout
    , com.obnolio.xiaoxuntong.widget.ExpandedListView listView
    , android.widget.TextView scoreData
    , android.widget.TextView scoreTip
    , android.view.View splitBanner
    , com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout
    , com.obnolio.xiaoxuntong.widget.TopBar topBar
  ) {
        super(bindingComponent, root, localFieldCount);
        this.centerPoint = centerPoint;
        this.countData = countData;
        this.actionLayout = actionLayout;
        this.noDataLayout = noDataLayout;
        this.listView = listView;
        this.scoreData = scoreData;
        this.scoreTip = scoreTip;
        this.splitBanner = splitBanner;
        this.refreshLayout = refreshLayout;
        this.topBar = topBar;
  }

  public abstract void setCallback(@Nullable ClickHandler callback);

}
