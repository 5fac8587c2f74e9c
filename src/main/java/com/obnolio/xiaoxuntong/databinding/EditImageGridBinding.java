/*
 * Holds typed references to edtHandleDesc, an MSGridView, a TopBar and tvTitle, plus a bindable
 * click handler that the subclass reads when tvTitle is clicked. Unlike the dialog and inspection
 * bindings, it declares no inflate helpers.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class EditImageGridBinding extends ViewDataBinding {
  @NonNull
  public final EditText edtHandleDesc;

  @NonNull
  public final MSGridView gvImageList;

  @NonNull
  public final TopBar topBar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Read at click time rather than at bind time; while it is null, clicks on tvTitle do nothing.
   */
  @Bindable
  protected ClickHandler mClickHandler;

  protected EditImageGridBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      EditText edtHandleDesc, MSGridView gvImageList, TopBar topBar, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.edtHandleDesc = edtHandleDesc;
    this.gvImageList = gvImageList;
    this.topBar = topBar;
    this.tvTitle = tvTitle;
  }
}
