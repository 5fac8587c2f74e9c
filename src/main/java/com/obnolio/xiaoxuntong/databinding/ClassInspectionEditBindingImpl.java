/*
 * Concrete binding for class_inspection_edit: the constructor finds the top bar, the template list
 * and the new-template button by id, passes them to its parent, and tags the RelativeLayout root
 * with this binding. No variable or observable field is declared, so the flag word only records
 * whether the first pass is still pending; executeBindings just clears it, and setVariable and
 * onFieldChange turn every request down.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.ExpandedRecyclerView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ClassInspectionEditBindingImpl extends ClassInspectionEditBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Id-to-slot map for mapBindings: top bar in slot 1, list in slot 2, button in slot 3; slot 0
     * holds the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.top_bar, 1);
        sViewsWithIds.put(AppResources.IdRes2.rv_inspection_template_list, 2);
        sViewsWithIds.put(AppResources.IdRes2.btn_new_template, 3);
    }

    @NonNull
    private final RelativeLayout mRootView;

    private long mDirtyFlags = -1L;

    public ClassInspectionEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, ClassInspectionEditBindingImpl.sIncludes, sViewsWithIds));
    }

    private ClassInspectionEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent expects button, list, then bar, which is the reverse of slot order, so each
        // cast must stay paired with its slot.
        super(bindingComponent, root, 0
                , (Button) bindings[3]
                , (ExpandedRecyclerView) bindings[2]
                , (TopBar) bindings[1]
        );
        this.mRootView = (RelativeLayout) bindings[0];
        // Drops the layout's binding tag from the root before setRootTag stores this binding
        // there.
        this.mRootView.setTag(null);
        setRootTag(root);

        // Sets the pending flag to 0x2 and requests the first pass.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Resetting to zero under the lock makes hasPendingBindings false afterward; no views
            // change.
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
        // Returns false for every id since the layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
