/*
 * Concrete binding for class_inspection_edit_detail: the constructor looks up the top bar, the
 * functions list, the title field and the content frame by id, passes them to its parent, and tags
 * the RelativeLayout root with this binding. No variables or observable fields are declared, so
 * the dirty flag only marks a pending first pass; executeBindings clears it without updating
 * views, and setVariable and onFieldChange refuse every request.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ClassInspectionEditDetailBindingImpl extends ClassInspectionEditDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots for mapBindings: top bar 1, functions list 2, title EditText 3, content frame 4; slot
     * 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.top_bar, 1);
        sViewsWithIds.put(AppResources.IdRes2.rv_inspection_template_functions, 2);
        sViewsWithIds.put(AppResources.IdRes2.et_template_title, 3);
        sViewsWithIds.put(AppResources.IdRes2.content_frame, 4);
    }

    @NonNull
    private final RelativeLayout mRootView;

    /**
     * Begins nonzero so the binding reads as pending until executeBindings runs; the constructor
     * narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ClassInspectionEditDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root and the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ClassInspectionEditDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent takes the views in slot order 4, 3, 2, 1, so reordering sViewsWithIds would
        // require changing these casts too.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[4]
                , (EditText) bindings[3]
                , (RecyclerView) bindings[2]
                , (TopBar) bindings[1]
        );
        this.mRootView = (RelativeLayout) bindings[0];
        // Clears the binding tag the layout placed on the root; setRootTag then attaches this
        // binding to the root view.
        this.mRootView.setTag(null);
        setRootTag(root);

        // Marks the binding pending and requests the first pass.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags under the lock lets hasPendingBindings report false; no views are
            // bound.
            mDirtyFlags = 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is refused because this layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
