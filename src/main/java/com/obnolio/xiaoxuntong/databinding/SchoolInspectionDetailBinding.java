/*
 * Gives typed access to the process layout and list, the TopBar and two text buttons of the
 * school_inspection_detail layout. It also holds a ClickHandler presenter to which the concrete
 * binding forwards button clicks. Callers inflate through DataBindingUtil.inflate and then call
 * setPresenter. Until a presenter is set, taps on the buttons are ignored.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

abstract public class SchoolInspectionDetailBinding extends ViewDataBinding {
    /**
     * Read at click time rather than captured by the listeners, so replacing it takes effect on
     * the next tap.
     */
    @Bindable
    protected ClickHandler presenter;
    @NonNull
    public final LinearLayout processLayout;
    @NonNull
    public final RecyclerView processList;
    @NonNull
    public final TopBar topBar;
    @NonNull
    public final TextView firstButton;
    @NonNull
    public final TextView secondButton;

    /**
     * Only stores the views; localFieldCount goes to ViewDataBinding unchanged.
     */
    protected SchoolInspectionDetailBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , LinearLayout processLayout
            , RecyclerView processList
            , TopBar topBar
            , TextView firstButton
            , TextView secondButton) {
        super(bindingComponent, root, localFieldCount);
        this.processLayout = processLayout;
        this.processList = processList;
        this.topBar = topBar;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    /**
     * Implemented by the concrete binding, which also marks itself dirty, notifies property
     * observers and requests a pass.
     */
    public abstract void setPresenter(@Nullable ClickHandler Presenter);

    @NonNull
    public static SchoolInspectionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Uses DataBindingUtil's default component, which is null unless one was installed.
        return inflate(inflater, container, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SchoolInspectionDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // When attachToParent is true the inflated root is added to container; otherwise
        // container, if given, only supplies layout parameters.
        return androidx.databinding.DataBindingUtil.inflate(inflater, AppResources.LayoutRes.school_inspection_detail, container, attachToParent, bindingComponent);
    }
}
