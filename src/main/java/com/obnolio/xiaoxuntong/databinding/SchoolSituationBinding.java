/*
 * Gives typed access to the list and TopBar of the school_situation layout, and inflates that
 * layout into a bound instance. Both inflate overloads end in DataBindingUtil.inflate. That call
 * builds the concrete binding, which finds the two views and passes them to the protected
 * constructor.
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
import com.obnolio.xiaoxuntong.widget.TopBar;

abstract public class SchoolSituationBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TopBar topBar;

    /**
     * Only stores the views; localFieldCount goes to ViewDataBinding unchanged.
     */
    protected SchoolSituationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView
            , TopBar topBar) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.topBar = topBar;
    }

    @NonNull
    public static SchoolSituationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
        // Uses DataBindingUtil's default component, which is null unless one was installed.
        return inflate(inflater, container, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SchoolSituationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // When attachToParent is true the inflated root is added to container; otherwise
        // container, if given, only supplies layout parameters.
        return androidx.databinding.DataBindingUtil.inflate(inflater, AppResources.LayoutRes.school_situation, container, attachToParent, bindingComponent);
    }
}
