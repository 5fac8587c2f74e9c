/*
 * Exposes four views of class_inspection_edit_detail as final fields: a content LinearLayout, the
 * template-title EditText, a RecyclerView and a TopBar. The static inflate methods build that
 * layout through DataBindingUtil and return the concrete subclass, so callers read the title field
 * and reach the list through this object.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class ClassInspectionEditDetailBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final EditText editText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TopBar topBar;

    /**
     * Stores the four views as given, with the layout container first; localFieldCount is
     * forwarded to the base class.
     */
    protected ClassInspectionEditDetailBinding(androidx.databinding.DataBindingComponent bindingComponent
            , View view
            , int localFieldCount
            , LinearLayout linearLayout
            , EditText editText
            , RecyclerView recyclerView
            , TopBar topBar) {
        super(bindingComponent, view, localFieldCount);
        this.linearLayout = linearLayout;
        this.editText = editText;
        this.recyclerView = recyclerView;
        this.topBar = topBar;
    }

    @NonNull
    public static ClassInspectionEditDetailBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Uses the default binding component; z controls whether the inflated root is attached to
        // viewGroup.
        return inflate(layoutInflater, viewGroup, z, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ClassInspectionEditDetailBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable androidx.databinding.DataBindingComponent component) {
        // Throws ClassCastException if class_inspection_edit_detail is not mapped to this binding
        // class.
        return (ClassInspectionEditDetailBinding) androidx.databinding.DataBindingUtil.inflate(layoutInflater, AppResources.LayoutRes.class_inspection_edit_detail, viewGroup, z, component);
    }
}
