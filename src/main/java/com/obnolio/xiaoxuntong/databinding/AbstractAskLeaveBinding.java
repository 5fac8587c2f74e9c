/*
 * Holds typed references to the views of the leave request form, plus two bindable variables for
 * data binding to apply: a click handler and an editable flag. The constructor only stores the
 * views it is handed. AskLeaveBindingImpl2 finds those views in the inflated tree and implements
 * the two abstract setters. It turns the variables into click listeners, backgrounds and text
 * colors. Every view field is final, so a binding instance stays tied to the one view tree it was
 * built from.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.widget.MSScrollControlEditText;

public abstract class AbstractAskLeaveBinding extends ViewDataBinding {
  @NonNull
  public final Button submitButton;

  @NonNull
  public final MSScrollControlEditText leaveDescEditText;

  @NonNull
  public final LinearLayout illnessLayout;

  @NonNull
  public final LinearLayout requestTypeLayout;

  @NonNull
  public final RadioButton leaveTypeRadio1;

  @NonNull
  public final RadioButton leaveTypeRadio2;

  @NonNull
  public final RecyclerView rcList;

  @NonNull
  public final RadioGroup leaveTypeGroup;

  @NonNull
  public final RelativeLayout startDateLayout;

  @NonNull
  public final RelativeLayout endDateLayout;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView inputLimitText;

  /**
   * Handler that the implementation wires to the submit button, both leave type radios and the two
   * date rows; when it is null those views get a null click listener.
   */
  @Bindable
  protected ClickHandler leaveInfo;

  /**
   * In the implementation, true picks the first resource of each pair for the second radio and the
   * submit button, and false picks the kid variant.
   */
  @Bindable
  protected boolean editable;

  /**
   * localFieldCount is the number of observable fields the subclass tracks; AskLeaveBindingImpl2
   * passes 0 because both variables are plain fields changed only through the setters.
   */
  protected AbstractAskLeaveBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
      Button submitButton, MSScrollControlEditText leaveDescEditText, LinearLayout illnessLayout,
      LinearLayout requestTypeLayout, RadioButton leaveTypeRadio1, RadioButton leaveTypeRadio2,
      RecyclerView rcList, RadioGroup leaveTypeGroup, RelativeLayout startDateLayout,
      RelativeLayout endDateLayout, TextView endTimeText, TextView startTimeText,
      TextView inputLimitText) {
    super(bindingComponent, root_, localFieldCount);
    this.submitButton = submitButton;
    this.leaveDescEditText = leaveDescEditText;
    this.illnessLayout = illnessLayout;
    this.requestTypeLayout = requestTypeLayout;
    this.leaveTypeRadio1 = leaveTypeRadio1;
    this.leaveTypeRadio2 = leaveTypeRadio2;
    this.rcList = rcList;
    this.leaveTypeGroup = leaveTypeGroup;
    this.startDateLayout = startDateLayout;
    this.endDateLayout = endDateLayout;
    this.endTimeText = endTimeText;
    this.startTimeText = startTimeText;
    this.inputLimitText = inputLimitText;
  }

  /**
   * Implementations store the handler, set a dirty bit and request a rebind, so listeners change
   * on the next binding pass, not inside this call.
   */
  public abstract void setLeaveInfo(@Nullable ClickHandler leaveInfo);

  /**
   * Like setLeaveInfo, the new value reaches the views only when the next binding pass runs.
   */
  public abstract void setEditable(boolean editable);
}
