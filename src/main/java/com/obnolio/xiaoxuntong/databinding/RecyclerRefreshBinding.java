/*
 * Holds typed references to a recycler view, a pull-to-refresh layout and a top bar. The subclass
 * passes them in once and they are kept in final fields; there is no handler variable.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerRefreshBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.TopBar topBar;

  /**
   * The subclass casts these from slots 3, 2 and 1 of the mapped array, in that order.
   */
  protected RecyclerRefreshBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
    , RecyclerView recyclerView
    , com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout
    , com.obnolio.xiaoxuntong.widget.TopBar topBar
  ) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.topBar = topBar;
  }

}
