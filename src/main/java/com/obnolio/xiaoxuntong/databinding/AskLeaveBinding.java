/*
 * Holds final references to eight views of one layout: a Button, an EditText, two LinearLayouts,
 * two RelativeLayouts and two TextViews. AskLeaveBindingImpl finds these views by id in the
 * inflated tree and passes them to the protected constructor. The constructor forwards the root
 * and field count to ViewDataBinding and stores each view once. The class adds no behaviour of its
 * own.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AskLeaveBinding extends ViewDataBinding {
  @NonNull
  public final Button requestButton;

  @NonNull
  public final EditText inputEdit;

  @NonNull
  public final LinearLayout requestDuringLayout;

  @NonNull
  public final LinearLayout requestTypeLayout;

  @NonNull
  public final RelativeLayout leaveEndLayout;

  @NonNull
  public final RelativeLayout leaveStartLayout;

  @NonNull
  public final TextView leaveEndTimeText;

  @NonNull
  public final TextView leaveStartTimeText;

  /**
   * The parameter order is fixed, and AskLeaveBindingImpl casts its bindings slots in exactly this
   * order. Swapping two arguments of the same type would put a view into the wrong field without
   * any error.
   */
  protected AskLeaveBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button requestButton, EditText inputEdit, LinearLayout requestDuringLayout,
      LinearLayout requestTypeLayout, RelativeLayout leaveEndLayout, RelativeLayout leaveStartLayout,
      TextView leaveEndTimeText, TextView leaveStartTimeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.requestButton = requestButton;
    this.inputEdit = inputEdit;
    this.requestDuringLayout = requestDuringLayout;
    this.requestTypeLayout = requestTypeLayout;
    this.leaveEndLayout = leaveEndLayout;
    this.leaveStartLayout = leaveStartLayout;
    this.leaveEndTimeText = leaveEndTimeText;
    this.leaveStartTimeText = leaveStartTimeText;
  }
}
