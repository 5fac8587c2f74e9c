/*
 * Holds typed references to twenty views for ItemFormBinding, plus a bindable ClickHandler. The
 * views include image views, two buttons, three EditText fields, three LinearLayouts, a CheckBox,
 * four TextViews and a divider. A subclass supplies the views through the constructor and
 * implements setClickHandler; no inflate helper is declared here. Unlike the other bindings, the
 * handler field is named clickHandler, not mClickHandler.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ItemFormBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llytFirst;

  @NonNull
  public final EditText etFirst;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final EditText etSecond;

  @NonNull
  public final LinearLayout llytSecond;

  @NonNull
  public final TextView tvUnit;

  @NonNull
  public final CheckBox cbSelect;

  @NonNull
  public final TextView tvExtra;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final EditText etThird;

  @NonNull
  public final LinearLayout llytThird;

  /**
   * Nothing in this class reads this field; only a subclass's setClickHandler and click handling
   * can give it meaning.
   */
  @Bindable
  protected ClickHandler clickHandler;

  /**
   * The twenty view parameters are positional, and many share a type: six ImageView, four
   * TextView, three EditText, three LinearLayout and two Button. The caller's order alone decides
   * which view lands in which field, and a swap between two views of the same type compiles
   * without error.
   */
  protected ItemFormBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, ImageView ivClear, View divider, TextView tvLabel, ImageView ivArrow,
      ImageView ivAvatar, Button btnSubmit, TextView tvHint, ImageView ivDelete,
      LinearLayout llytFirst, EditText etFirst, ImageView ivEdit, EditText etSecond,
      LinearLayout llytSecond, TextView tvUnit, CheckBox cbSelect, TextView tvExtra, Button btnCancel,
      EditText etThird, LinearLayout llytThird) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.divider = divider;
    this.tvLabel = tvLabel;
    this.ivArrow = ivArrow;
    this.ivAvatar = ivAvatar;
    this.btnSubmit = btnSubmit;
    this.tvHint = tvHint;
    this.ivDelete = ivDelete;
    this.llytFirst = llytFirst;
    this.etFirst = etFirst;
    this.ivEdit = ivEdit;
    this.etSecond = etSecond;
    this.llytSecond = llytSecond;
    this.tvUnit = tvUnit;
    this.cbSelect = cbSelect;
    this.tvExtra = tvExtra;
    this.btnCancel = btnCancel;
    this.etThird = etThird;
    this.llytThird = llytThird;
  }

  /**
   * The subclass decides how the handler is stored and when views are rebound; this class declares
   * only the contract.
   */
  public abstract void setClickHandler(@Nullable ClickHandler clickHandler);
}
