/*
 * Gives typed access to the pull-to-refresh container and list of the reschedule_notice layout,
 * and inflates that layout into a bound instance. Both inflate overloads end in
 * DataBindingUtil.inflate. That call builds the concrete binding for the layout, which locates the
 * two views and passes them to the protected constructor.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

abstract public class RescheduleNoticeBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    /**
     * Only stores the views found in the inflated hierarchy; localFieldCount goes unchanged to
     * ViewDataBinding.
     */
    protected RescheduleNoticeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView
            , SmartRefreshLayout refreshLayout) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @NonNull
    public static RescheduleNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Uses the default component installed on DataBindingUtil, which is null if none was
        // installed.
        return inflate(inflater, container, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RescheduleNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // When attachToParent is true the inflated root is added to container; otherwise
        // container, if given, only supplies layout parameters.
        return androidx.databinding.DataBindingUtil.inflate(inflater, AppResources.LayoutRes.reschedule_notice, container, attachToParent, bindingComponent);
    }
}
