/*
 * Binds the leave request form. It finds the form's views by tag and by id, then on each binding
 * pass applies two variables. The leaveInfo handler becomes one shared click listener, and the
 * editable flag chooses between two sets of backgrounds and text colors. The setters only record a
 * dirty bit and request a rebind. The framework later calls executeBindings, which reads and
 * clears the bits under a lock and updates only the views whose inputs changed. Bit 0x1 marks
 * leaveInfo, 0x2 marks editable, and 0x4 is the full refresh set by invalidateAll.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.BR;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.widget.MSScrollControlEditText;

public class AskLeaveBindingImpl2 extends AbstractAskLeaveBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids to slots in the array mapBindings fills; slots 0 to 6 are views found by their
   * layout tag and 7 to 14 are views found by id.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ly_request_type, 7);
    sViewsWithIds.put(R.id.rg_leave_type, 8);
    sViewsWithIds.put(R.id.ly_illness, 9);
    sViewsWithIds.put(R.id.rc_list, 10);
    sViewsWithIds.put(R.id.et_leave_desc, 11);
    sViewsWithIds.put(R.id.tv_input_limit, 12);
    sViewsWithIds.put(R.id.tv_ask_leave_start_time, 13);
    sViewsWithIds.put(R.id.tv_ask_leave_end_time, 14);
  }

  /**
   * Slot 0, the root of the layout; it is held so its tag can be cleared after lookup.
   */
  @NonNull
  private final LinearLayout contentLayout;

  /**
   * Slot 1, a tagged layout held so its tag can be cleared.
   */
  @NonNull
  private final LinearLayout footerLayout;

  /**
   * Created on the first pass that has a non-null handler and reused on later passes; setListener
   * only swaps the handler it forwards to.
   */
  private OnClickListenerImpl clickListener;

  /**
   * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x4 before
   * any pass runs.
   */
  private long mDirtyFlags = -1L;

  public AskLeaveBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View root_) {
    // 15 is the size of the bindings array: the highest slot, 14, plus one.
    this(bindingComponent, root_, mapBindings(bindingComponent, root_, 15, sIncludes, sViewsWithIds));
  }

  private AskLeaveBindingImpl2(DataBindingComponent bindingComponent, View root_, Object[] bindings) {
    super(bindingComponent, root_, 0
        , (Button) bindings[6]
        , (MSScrollControlEditText) bindings[11]
        , (LinearLayout) bindings[9]
        , (LinearLayout) bindings[7]
        , (RadioButton) bindings[2]
        , (RadioButton) bindings[3]
        , (RecyclerView) bindings[10]
        , (RadioGroup) bindings[8]
        , (RelativeLayout) bindings[5]
        , (RelativeLayout) bindings[4]
        , (TextView) bindings[14]
        , (TextView) bindings[13]
        , (TextView) bindings[12]
        );
    // Views located through their binding tag have that tag cleared after lookup; views found by
    // id are not touched.
    this.submitButton.setTag(null);
    this.contentLayout = (LinearLayout) bindings[0];
    this.contentLayout.setTag(null);
    this.footerLayout = (LinearLayout) bindings[1];
    this.footerLayout.setTag(null);
    this.leaveTypeRadio1.setTag(null);
    this.leaveTypeRadio2.setTag(null);
    this.startDateLayout.setTag(null);
    this.endDateLayout.setTag(null);
    // Stores this binding on the root view so it can be looked up from that view later.
    setRootTag(root_);
    // Queues the first full pass, which applies the default values: a null handler, so no
    // listeners, and editable false, so the kid resources.
    invalidateAll();
  }

  @Override
  public void setLeaveInfo(@Nullable ClickHandler LeaveInfo) {
    // The field is written before the dirty bit is set, so any pass that sees the bit also sees
    // the new value.
    this.leaveInfo = LeaveInfo;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.leaveInfo);
    super.requestRebind();
  }

  @Override
  public void setEditable(boolean editable) {
    this.editable = editable;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.editable);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copy and reset happen under the same lock the setters use, so a setter racing with a pass
      // either lands in this pass or leaves its bit for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ClickHandler leaveInfo = this.leaveInfo;
    android.view.View.OnClickListener androidViewViewOnClickListenerLeaveInfoOnClickAndroidViewViewJavaLangObjectNullOrNull = null;
    boolean editable = this.editable;
    android.graphics.drawable.Drawable leaveTypeRadio2AndroidDrawableLeaveTypeRadio2AndroidDrawableDynamic0k12ColorPrimaryColorPrimary = null;
    android.content.res.ColorStateList leaveTypeRadio2AndroidTextColorLeaveTypeRadio2AndroidTextColorDynamic0k12ColorTextHintColorBaseColor = null;
    android.graphics.drawable.Drawable submitButtonAndroidDrawableSubmitButtonAndroidDrawableDynamic0k12ColorPrimaryColorPrimary = null;
    // 0x6 covers editable or a full refresh, and 0x5 covers leaveInfo or a full refresh; for
    // example, setEditable(true) after the first pass leaves 0x2, so 0x6 & 0x2 is non-zero and 0x5
    // & 0x2 is zero, and only backgrounds and colors are rewritten.
    long flags___k12 = dirtyFlags & 0x6;
    long flags__ = dirtyFlags & 0x5;
    if (flags__ != 0) {
      // A null handler leaves the listener variable null, so the views below are given
      // setOnClickListener(null) and lose any earlier listener.
      if (leaveInfo != null) {
        if (clickListener == null) {
          clickListener = new OnClickListenerImpl();
        }
        // setListener returns the cached instance itself, so all five views share one listener
        // that calls the current handler.
        androidViewViewOnClickListenerLeaveInfoOnClickAndroidViewViewJavaLangObjectNullOrNull = clickListener.setListener(leaveInfo);
      }
    }
    if ((flags___k12) != 0) {
        if (flags___k12 != 0) {
            // mark which resource alternative is in use for each editable-dependent binding
            if (editable) {
                dirtyFlags |= 0x10L;
                dirtyFlags |= 0x40L;
            } else {
                dirtyFlags |= 0x8L;
                dirtyFlags |= 0x20L;
            }
            if (editable) {
                dirtyFlags |= 0x100L;
            } else {
                dirtyFlags |= 0x80L;
            }
        }
        // true picks leave_request_type_selector, normal_btn_bg_k12 and
        // ask_leave_illness_text_selector; false picks leave_request_illness_type_kid_selector,
        // normal_btn_kid_bg and ask_leave_illness_text_kid_selector.
        leaveTypeRadio2AndroidDrawableLeaveTypeRadio2AndroidDrawableDynamic0k12ColorPrimaryColorPrimary = getDrawableFromResource(leaveTypeRadio2, editable ? R.drawable.leave_request_type_selector : R.drawable.leave_request_illness_type_kid_selector);
        submitButtonAndroidDrawableSubmitButtonAndroidDrawableDynamic0k12ColorPrimaryColorPrimary = getDrawableFromResource(submitButton, editable ? R.drawable.normal_btn_bg_k12 : R.drawable.normal_btn_kid_bg);
        leaveTypeRadio2AndroidTextColorLeaveTypeRadio2AndroidTextColorDynamic0k12ColorTextHintColorBaseColor = getColorStateListFromResource(leaveTypeRadio2, editable ? R.color.ask_leave_illness_text_selector : R.color.ask_leave_illness_text_kid_selector);
    }
    // Same mask as flags___k12, so the three resources loaded above are always set together.
    if ((dirtyFlags & 0x6) != 0) {
      ViewBindingAdapter.setBackground(submitButton, submitButtonAndroidDrawableSubmitButtonAndroidDrawableDynamic0k12ColorPrimaryColorPrimary);
      ViewBindingAdapter.setBackground(leaveTypeRadio2, leaveTypeRadio2AndroidDrawableLeaveTypeRadio2AndroidDrawableDynamic0k12ColorPrimaryColorPrimary);
      leaveTypeRadio2.setTextColor(leaveTypeRadio2AndroidTextColorLeaveTypeRadio2AndroidTextColorDynamic0k12ColorTextHintColorBaseColor);
    }
    // Runs even when the handler is null, which is how a handler is removed from all five views.
    if ((flags__) != 0) {
      submitButton.setOnClickListener(androidViewViewOnClickListenerLeaveInfoOnClickAndroidViewViewJavaLangObjectNullOrNull);
      leaveTypeRadio1.setOnClickListener(androidViewViewOnClickListenerLeaveInfoOnClickAndroidViewViewJavaLangObjectNullOrNull);
      leaveTypeRadio2.setOnClickListener(androidViewViewOnClickListenerLeaveInfoOnClickAndroidViewViewJavaLangObjectNullOrNull);
      startDateLayout.setOnClickListener(androidViewViewOnClickListenerLeaveInfoOnClickAndroidViewViewJavaLangObjectNullOrNull);
      endDateLayout.setOnClickListener(androidViewViewOnClickListenerLeaveInfoOnClickAndroidViewViewJavaLangObjectNullOrNull);
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Replaces rather than ORs the flags; 0x4 is inside both masks, so the next pass rewrites
      // listeners, backgrounds and colors.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  /**
   * Adapter from the view click interface to ClickHandler; one instance is cached per binding.
   */
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    private ClickHandler listener;

    /**
     * Returns null for a null handler, which hands setOnClickListener a value that clears the
     * listener.
     */
    public OnClickListenerImpl setListener(ClickHandler value) {
      this.listener = value;
      if (value == null) {
        return null;
      }
      return this;
    }

    @Override
    public void onClick(android.view.View arg0) {
      // Passes the clicked view through, so one handler can tell the five views apart by the view
      // it receives.
      this.listener.onClick(arg0);
    }
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.leaveInfo == variableId) {
            setLeaveInfo((ClickHandler) variable);
            return true;
        }
        if (BR.editable == variableId) {
            setEditable((Boolean) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
