package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the leave operation buttons (operate_leave_btn_4_type), included by the leave detail
 * layout: the teacher's agree and disagree groups and the parent's revoke group.
 */
public abstract class OperateLeaveButtonBinding extends ViewDataBinding {
    @NonNull
    public final TextView agreeButton;
    @NonNull
    public final LinearLayout operateGroup;
    @NonNull
    public final LinearLayout pendingGroup;
    @NonNull
    public final LinearLayout secondaryGroup;

    @Bindable
    protected ClickHandler leaveInfo;
    @Bindable
    protected boolean editable;

    protected OperateLeaveButtonBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView agreeButton, LinearLayout operateGroup, LinearLayout pendingGroup, LinearLayout secondaryGroup) {
        super(bindingComponent, root, localFieldCount);
        this.agreeButton = agreeButton;
        this.operateGroup = operateGroup;
        this.pendingGroup = pendingGroup;
        this.secondaryGroup = secondaryGroup;
    }

    public abstract void setLeaveInfo(@Nullable ClickHandler leaveInfo);

    public abstract void setEditable(boolean editable);
}
