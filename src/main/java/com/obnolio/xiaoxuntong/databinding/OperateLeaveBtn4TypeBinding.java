package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.BR;

/**
 * Binding for operate_leave_btn_4_type. The five buttons send their clicks to leaveInfo; the
 * agree button of the operate group shows only when the leave is editable.
 */
public class OperateLeaveBtn4TypeBinding extends OperateLeaveButtonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.operate_group, 1);
        sViewsWithIds.put(AppResources.IdRes2.btn_leave_agree, 2);
        sViewsWithIds.put(AppResources.IdRes2.btn_leave_disagree, 3);
        sViewsWithIds.put(AppResources.IdRes2.secondary_group, 4);
        sViewsWithIds.put(AppResources.IdRes2.btn_leave_agree_single, 5);
        sViewsWithIds.put(AppResources.IdRes2.btn_leave_disagree_single, 6);
        sViewsWithIds.put(AppResources.IdRes2.pending_group, 7);
        sViewsWithIds.put(AppResources.IdRes2.btn_leave_revoke, 8);
    }

    @NonNull
    private final TextView[] buttons;

    /** Dirty bits: 0x1 leaveInfo, 0x2 editable, 0x4 a full rebind. */
    private long mDirtyFlags = -1L;

    public OperateLeaveBtn4TypeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private OperateLeaveBtn4TypeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[4]
        );
        this.buttons = new TextView[] {(TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[5],
                (TextView) bindings[6], (TextView) bindings[8]};
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLeaveInfo(@Nullable ClickHandler leaveInfo) {
        this.leaveInfo = leaveInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.leaveInfo);
        super.requestRebind();
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.editable);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ClickHandler handler = this.leaveInfo;
        if ((dirtyFlags & 0x5L) != 0) {
            View.OnClickListener listener = handler == null ? null : handler::onClick;
            for (TextView button : buttons) {
                button.setOnClickListener(listener);
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.agreeButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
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
