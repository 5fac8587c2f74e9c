/*
 * Binds the leave detail screen, whose only dynamic part is an included operate-leave button
 * layout. The leaveInfo setter marks dirty bit 0x2 and the editable setter marks 0x4; each then
 * requests a rebind. executeBindings forwards the changed values to the child
 * OperateLeaveButtonBinding. It then runs the child's own pending bindings, so parent and child
 * update in the same pass. invalidateAll and hasPendingBindings also cover the child.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.BR;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.widget.AutoWrapLinearlayoutRightToLeft;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class LeaveDetailBindingImpl extends AbstractLeaveDetailBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // 16 slots, the same size as the bindings array; slot 0, the root, includes the
    // operate_leave_btn_4_type layout, whose binding object is placed in slot 2 instead of a view.
    sIncludes = new ViewDataBinding.IncludedLayouts(16);
    sIncludes.setIncludes(0, new String[] {"operate_leave_btn_4_type"}, new int[] {2}, new int[] {R.layout.operate_leave_btn_4_type});
    sViewsWithIds = new SparseIntArray();
    // Slots 3 to 15 are found by id; slots 0 and 1 are tagged layouts and slot 2 is the include.
    sViewsWithIds.put(R.id.top_bar, 3);
    sViewsWithIds.put(R.id.tv_leave_title, 4);
    sViewsWithIds.put(R.id.tv_leave_state, 5);
    sViewsWithIds.put(R.id.tv_leave_add_time, 6);
    sViewsWithIds.put(R.id.tv_leave_user_name, 7);
    sViewsWithIds.put(R.id.tv_leave_start_time, 8);
    sViewsWithIds.put(R.id.tv_leave_end_time, 9);
    sViewsWithIds.put(R.id.tv_leave_count, 10);
    sViewsWithIds.put(R.id.tv_leave_type, 11);
    sViewsWithIds.put(R.id.divider_leave_symptom, 12);
    sViewsWithIds.put(R.id.ly_leave_symptom, 13);
    sViewsWithIds.put(R.id.ll_case, 14);
    sViewsWithIds.put(R.id.tv_leave_desc, 15);
  }

  /**
   * Slot 1, a tagged layout held so its tag can be cleared.
   */
  @NonNull
  private final LinearLayout innerLayout;

  /**
   * Slot 0, the root, held so its tag can be cleared.
   */
  @NonNull
  private final LinearLayout rootLayout;

  /**
   * Overwritten with 0x8 by the constructor's invalidateAll before any pass runs.
   */
  private long mDirtyFlags = -1L;

  public LeaveDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root_) {
    this(bindingComponent, root_, mapBindings(bindingComponent, root_, 16, sIncludes, sViewsWithIds));
  }

  private LeaveDetailBindingImpl(DataBindingComponent bindingComponent, View root_, Object[] bindings) {
    // Slot 2 is cast to OperateLeaveButtonBinding because mapBindings stores the included layout's
    // binding there, not its root view.
    super(bindingComponent, root_, 1
        , (View) bindings[12]
        , (AutoWrapLinearlayoutRightToLeft) bindings[14]
        , (LinearLayout) bindings[13]
        , (OperateLeaveButtonBinding) bindings[2]
        , (TopBar) bindings[3]
        , (TextView) bindings[6]
        , (TextView) bindings[10]
        , (TextView) bindings[15]
        , (TextView) bindings[9]
        , (TextView) bindings[8]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
        , (TextView) bindings[11]
        , (TextView) bindings[7]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.innerLayout = (LinearLayout) bindings[1];
    this.innerLayout.setTag(null);
    setRootTag(root_);
    invalidateAll();
  }

  @Override
  public void setLeaveInfo(@Nullable ClickHandler LeaveInfo) {
    // The field is written before the dirty bit, so a pass that sees the bit reads the new
    // handler.
    this.leaveInfo = LeaveInfo;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.leaveInfo);
    super.requestRebind();
  }

  @Override
  public void setEditable(boolean editable) {
    // Written before its dirty bit for the same reason as in setLeaveInfo.
    this.editable = editable;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.editable);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ClickHandler leaveInfo = this.leaveInfo;
    boolean editable = this.editable;
    // 0xc covers editable or a full refresh, and 0xa covers leaveInfo or a full refresh; for
    // example, setLeaveInfo(h) after the first pass leaves 0x2, so only setLeaveInfo is forwarded
    // and the child keeps its current editable value.
    long flags__7 = dirtyFlags & 0xc;
    long flags__4 = dirtyFlags & 0xa;
    if (flags__4 != 0) {
        // The child's setter only marks its own dirty bit; its views change when executeBindingsOn
        // runs below.
        this.operateLeaveBtn.setLeaveInfo(leaveInfo);
    }
    if (flags__7 != 0) {
        this.operateLeaveBtn.setEditable(editable);
    }
    // Runs on every pass, so changes queued on the child by its own setters or by invalidateAll
    // are applied even when this binding had no bit of its own.
    executeBindingsOn(this.operateLeaveBtn);
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 is inside both masks, so the next pass forwards both values to the child.
      mDirtyFlags = 0x8L;
    }
    // The child is invalidated too, so all of its views are rewritten in the same pass.
    this.operateLeaveBtn.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // A pending change in the child counts as pending here, because the child's rebind runs
    // through this parent's pass.
    if (this.operateLeaveBtn.hasPendingBindings()) {
        return true;
    }
    return false;
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Both ids go through the typed setters so dirty bits, notifications and forwarding stay
        // the same as a direct call.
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
