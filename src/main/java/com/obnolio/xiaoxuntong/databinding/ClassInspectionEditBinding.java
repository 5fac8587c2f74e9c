/*
 * Exposes the three views of class_inspection_edit, a button, an ExpandedRecyclerView and a
 * TopBar, as final fields, and inflates that layout through DataBindingUtil, which returns the
 * concrete subclass with those fields already filled.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.ExpandedRecyclerView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class ClassInspectionEditBinding extends ViewDataBinding {

    @NonNull
    public final Button button;

    @NonNull
    public final ExpandedRecyclerView recyclerView;

    @NonNull
    public final TopBar topBar;

    /**
     * The ExpandedRecyclerView arrives as expandedRecyclerView but is stored in the field named
     * recyclerView; localFieldCount goes straight to the base class.
     */
    protected ClassInspectionEditBinding(androidx.databinding.DataBindingComponent bindingComponent
            , View view
            , int localFieldCount
            , Button button
            , ExpandedRecyclerView expandedRecyclerView
            , TopBar topBar) {
        super(bindingComponent, view, localFieldCount);
        this.button = button;
        this.recyclerView = expandedRecyclerView;
        this.topBar = topBar;
    }

    @NonNull
    public static ClassInspectionEditBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Defers to the default component; z decides whether the new root is attached to
        // viewGroup.
        return inflate(layoutInflater, viewGroup, z, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ClassInspectionEditBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable androidx.databinding.DataBindingComponent component) {
        // Throws ClassCastException if class_inspection_edit is not mapped to this binding class.
        return (ClassInspectionEditBinding) androidx.databinding.DataBindingUtil.inflate(layoutInflater, AppResources.LayoutRes.class_inspection_edit, viewGroup, z, component);
    }
}
