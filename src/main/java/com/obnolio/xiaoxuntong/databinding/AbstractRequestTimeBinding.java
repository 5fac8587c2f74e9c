/*
 * Holds typed references to the request time screen: a top bar, a time selection row with its
 * value text, two linear layouts and a request button. It declares no bindable variables, so
 * RequestTimeBindingImpl only locates the views and binds nothing.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class AbstractRequestTimeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRequest;

  @NonNull
  public final LinearLayout lyRequestDuring;

  @NonNull
  public final LinearLayout lyRequestType;

  @NonNull
  public final RelativeLayout timeSelectRl;

  @NonNull
  public final TextView timeValueTv;

  @NonNull
  public final TopBar topBar;

  /**
   * The implementation passes views in this parameter order, which differs from their slot order
   * in the bindings array.
   */
  protected AbstractRequestTimeBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
      Button btnRequest, LinearLayout lyRequestDuring, LinearLayout lyRequestType,
      RelativeLayout timeSelectRl, TextView timeValueTv, TopBar topBar) {
    super(bindingComponent, root_, localFieldCount);
    this.btnRequest = btnRequest;
    this.lyRequestDuring = lyRequestDuring;
    this.lyRequestType = lyRequestType;
    this.timeSelectRl = timeSelectRl;
    this.timeValueTv = timeValueTv;
    this.topBar = topBar;
  }
}
