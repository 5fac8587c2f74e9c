/*
 * Binds the school_situation layout, rooted at a LinearLayout. mapBindings fills a three-slot
 * array, and the list and top bar go to the superclass by slot. The binding then clears the root
 * tag, registers on the root and schedules a pass. No variables exist, so each pass only clears
 * the dirty bits.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class SchoolSituationBindingImpl extends SchoolSituationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Begins with all bits set, so pending work is reported until invalidateAll narrows it to 0x2
     * and a pass clears it.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds = new SparseIntArray();
        // The top bar is slot 1 and the list slot 2, so the constructor reads slot 2 first to
        // match its parameter order.
        viewsWithIds.put(AppResources.IdRes2.top_bar, 1);
        viewsWithIds.put(AppResources.IdRes2.rv_school_situation_list, 2);
    }

    public SchoolSituationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the array length: the root plus two ID-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private SchoolSituationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[2]
                , (TopBar) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
        invalidateAll();
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and resets the flags under the lock so that a concurrent mark is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
