/*
 * Holds a RecyclerView and a TopBar as typed fields and declares no inflate helpers, so instances
 * come from DataBindingUtil or from the concrete subclass.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.widget.TopBar;

abstract public class SchoolInspectionListBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TopBar topBar;

    /**
     * Stores the views found by the subclass; localFieldCount goes unchanged to ViewDataBinding.
     */
    protected SchoolInspectionListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView
            , TopBar topBar) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.topBar = topBar;
    }
}
