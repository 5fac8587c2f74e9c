/*
 * Holds typed references to the leave detail screen: a top bar, text views for title, state,
 * times, user, count, type and description, and a symptom section. It also holds an included
 * OperateLeaveButtonBinding. Its two bindable variables, an editable flag and a click handler, are
 * not applied to any view here. LeaveDetailBindingImpl forwards both to the included binding.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.AutoWrapLinearlayoutRightToLeft;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class AbstractLeaveDetailBinding extends ViewDataBinding {
  @NonNull
  public final View leaveSymptomDivider;

  @NonNull
  public final AutoWrapLinearlayoutRightToLeft llCase;

  @NonNull
  public final LinearLayout lyLeaveSymptom;

  /**
   * A child binding object rather than a view; its own views are reached through its fields.
   */
  @NonNull
  public final OperateLeaveButtonBinding operateLeaveBtn;

  @NonNull
  public final TopBar topBar;

  @NonNull
  public final TextView tvLeaveAddTime;

  @NonNull
  public final TextView tvLeaveCount;

  @NonNull
  public final TextView tvLeaveDesc;

  @NonNull
  public final TextView tvLeaveEndTime;

  @NonNull
  public final TextView tvLeaveStartTime;

  @NonNull
  public final TextView tvLeaveState;

  @NonNull
  public final TextView tvLeaveTitle;

  @NonNull
  public final TextView tvLeaveType;

  @NonNull
  public final TextView tvLeaveUserName;

  /**
   * Forwarded unchanged to the included button binding by the implementation.
   */
  @Bindable
  protected boolean editable;

  /**
   * Also forwarded to the included button binding; this class attaches it to no view.
   */
  @Bindable
  protected ClickHandler leaveInfo;

  protected AbstractLeaveDetailBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
      View leaveSymptomDivider, AutoWrapLinearlayoutRightToLeft llCase,
      LinearLayout lyLeaveSymptom, OperateLeaveButtonBinding operateLeaveBtn, TopBar topBar,
      TextView tvLeaveAddTime, TextView tvLeaveCount, TextView tvLeaveDesc, TextView tvLeaveEndTime,
      TextView tvLeaveStartTime, TextView tvLeaveState, TextView tvLeaveTitle,
      TextView tvLeaveType, TextView tvLeaveUserName) {
    super(bindingComponent, root_, localFieldCount);
    this.leaveSymptomDivider = leaveSymptomDivider;
    this.llCase = llCase;
    this.lyLeaveSymptom = lyLeaveSymptom;
    this.operateLeaveBtn = operateLeaveBtn;
    // Registers this binding as the container of the child, so a rebind the child requests is
    // scheduled through this parent and both run in the same pass.
    setContainedBinding(this.operateLeaveBtn);
    this.topBar = topBar;
    this.tvLeaveAddTime = tvLeaveAddTime;
    this.tvLeaveCount = tvLeaveCount;
    this.tvLeaveDesc = tvLeaveDesc;
    this.tvLeaveEndTime = tvLeaveEndTime;
    this.tvLeaveStartTime = tvLeaveStartTime;
    this.tvLeaveState = tvLeaveState;
    this.tvLeaveTitle = tvLeaveTitle;
    this.tvLeaveType = tvLeaveType;
    this.tvLeaveUserName = tvLeaveUserName;
  }

  public abstract void setEditable(boolean editable);

  public abstract void setLeaveInfo(@Nullable ClickHandler leaveInfo);
}
