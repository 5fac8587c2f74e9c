/*
 * Gives typed access to the views of the schedule layout. These are an empty placeholder, a
 * NestedScrollView, a HorizontalScrollView, the MSRecyclerView curriculum list, a week Spinner and
 * the TopBar. Inflation goes through DataBindingUtil.inflate, which builds the concrete binding.
 * That binding finds the six views and passes them to the protected constructor.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.MSRecyclerView;
import com.obnolio.xiaoxuntong.widget.TopBar;

abstract public class ScheduleBinding extends ViewDataBinding {
    @NonNull
    public final View emptyView;
    @NonNull
    public final HorizontalScrollView horizontalScrollView;
    @NonNull
    public final NestedScrollView nestedScrollView;
    @NonNull
    public final MSRecyclerView curriculumList;
    @NonNull
    public final Spinner weekSpinner;
    @NonNull
    public final TopBar topBar;

    /**
     * Assigns the six views as passed; the concrete subclass decides which found view goes into
     * which parameter.
     */
    protected ScheduleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , View emptyView
            , HorizontalScrollView horizontalScrollView
            , NestedScrollView nestedScrollView
            , MSRecyclerView curriculumList
            , Spinner weekSpinner
            , TopBar topBar) {
        super(bindingComponent, root, localFieldCount);
        this.emptyView = emptyView;
        this.horizontalScrollView = horizontalScrollView;
        this.nestedScrollView = nestedScrollView;
        this.curriculumList = curriculumList;
        this.weekSpinner = weekSpinner;
        this.topBar = topBar;
    }

    @NonNull
    public static ScheduleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Uses DataBindingUtil's default component, which is null unless one was installed.
        return inflate(inflater, container, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ScheduleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // When attachToParent is true the inflated root is added to container; otherwise
        // container, if given, only supplies layout parameters.
        return androidx.databinding.DataBindingUtil.inflate(inflater, AppResources.LayoutRes.schedule, container, attachToParent, bindingComponent);
    }
}
