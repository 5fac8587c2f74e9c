/*
 * Holds typed references to the leave list screen's list view and top bar; LeaveListBindingImpl
 * finds both views and binds no variables.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class AbstractLeaveListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TopBar topBar;

  /**
   * The implementation passes 0 for localFieldCount because no observable field is tracked.
   */
  protected AbstractLeaveListBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
      RecyclerView recyclerView, TopBar topBar) {
    super(bindingComponent, root_, localFieldCount);
    this.recyclerView = recyclerView;
    this.topBar = topBar;
  }
}
