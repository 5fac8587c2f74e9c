/*
 * Exposes the two views of the class_inspection layout, a RecyclerView and a TopBar, as final
 * fields, and inflates that layout through DataBindingUtil, which builds the concrete subclass
 * with those fields already filled, so callers reach the views through the returned object instead
 * of looking them up.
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

public abstract class ClassInspectionBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TopBar topBar;

    /**
     * localFieldCount is the number of observable fields the binding watches and is passed
     * straight to the base class; the two views are stored unchanged.
     */
    protected ClassInspectionBinding(androidx.databinding.DataBindingComponent bindingComponent
            , View view
            , int localFieldCount
            , RecyclerView recyclerView
            , TopBar topBar) {
        super(bindingComponent, view, localFieldCount);
        this.recyclerView = recyclerView;
        this.topBar = topBar;
    }

    @NonNull
    public static ClassInspectionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Uses the app-wide default component; z decides whether the new root is attached to
        // viewGroup.
        return inflate(layoutInflater, viewGroup, z, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ClassInspectionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable androidx.databinding.DataBindingComponent component) {
        // The cast holds only if the class_inspection layout maps to this binding class; otherwise
        // it throws ClassCastException.
        return (ClassInspectionBinding) androidx.databinding.DataBindingUtil.inflate(layoutInflater, AppResources.LayoutRes.class_inspection, viewGroup, z, component);
    }
}
