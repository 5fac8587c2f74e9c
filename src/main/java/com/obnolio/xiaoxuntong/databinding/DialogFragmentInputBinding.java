/*
 * Holds typed references to the views of the dialog_fragment_input layout: tvTitle, etInput,
 * llytOperate, btnCancel, btnOk and viewCenterDivider. Callers get an instance through either
 * inflate overload, which passes the layout id to DataBindingUtil. The concrete subclass built
 * during inflation sets every final field once in the constructor, so the fields never change
 * after that.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;

public abstract class DialogFragmentInputBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final RelativeLayout llytOperate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewCenterDivider;

  /**
   * _localFieldCount goes to ViewDataBinding, which uses it to size its tracking of observable
   * fields. The view arguments are positional, and three of them are TextViews, so swapping two of
   * those would still compile but would put the wrong view behind a field.
   */
  protected DialogFragmentInputBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancel, TextView btnOk, EditText etInput, RelativeLayout llytOperate,
      TextView tvTitle, View viewCenterDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.etInput = etInput;
    this.llytOperate = llytOperate;
    this.tvTitle = tvTitle;
    this.viewCenterDivider = viewCenterDivider;
  }

  @NonNull
  public static DialogFragmentInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's app-wide default component, which may be null if none was set; the
    // four-argument overload accepts null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogFragmentInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // DataBindingUtil inflates the layout and returns the binding registered for it; with
    // attachToRoot true the inflated view is also added to root.
    return DataBindingUtil.<DialogFragmentInputBinding>inflate(inflater, AppResources.LayoutRes.dialog_fragment_input, root, attachToRoot, component);
  }
}
