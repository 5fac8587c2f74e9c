/*
 * Holds typed references to a title, a description, a top bar and a confirm button, each stored
 * once in a final field by the subclass. It also holds a click handler variable supplied through
 * setCallback.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TitleDescBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.TextView description;

  @NonNull
  public final android.widget.TextView title;

  @NonNull
  public final com.obnolio.xiaoxuntong.widget.TopBar topBar;

  @NonNull
  public final android.widget.Button confirmButton;

  /**
   * Handler that the confirm button's clicks are forwarded to. With it null, clicks do nothing.
   */
  @Bindable
  protected ClickHandler callback;

  protected TitleDescBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.widget.TextView description
    , android.widget.TextView title
    , com.obnolio.xiaoxuntong.widget.TopBar topBar
    , android.widget.Button confirmButton
  ) {
        super(bindingComponent, root, localFieldCount);
        this.description = description;
        this.title = title;
        this.topBar = topBar;
        this.confirmButton = confirmButton;
  }

  public abstract void setCallback(@Nullable ClickHandler callback);

}
