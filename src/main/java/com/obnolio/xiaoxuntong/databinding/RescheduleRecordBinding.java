/*
 * Gives typed access to the checkbox, pull-to-refresh container and list of the reschedule_record
 * layout, and inflates that layout into a bound instance. The inflate overloads chain to
 * DataBindingUtil.inflate. That call creates the concrete binding, which finds the three views and
 * passes them to the protected constructor.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

abstract public class RescheduleRecordBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    /**
     * Only stores the views; localFieldCount is handed to ViewDataBinding unchanged.
     */
    protected RescheduleRecordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , CheckBox checkBox
            , RecyclerView recyclerView
            , SmartRefreshLayout refreshLayout) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @NonNull
    public static RescheduleRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Falls back to DataBindingUtil's default component, which is null unless one was
        // installed.
        return inflate(inflater, container, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RescheduleRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // When attachToParent is true the inflated root is added to container; otherwise
        // container, if given, only supplies layout parameters.
        return androidx.databinding.DataBindingUtil.inflate(inflater, AppResources.LayoutRes.reschedule_record, container, attachToParent, bindingComponent);
    }
}
