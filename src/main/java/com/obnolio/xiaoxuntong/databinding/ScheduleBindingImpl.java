/*
 * Binds the schedule layout, rooted at a LinearLayout. The constructor gets a seven-slot array
 * from mapBindings and hands six views to the superclass by slot number. It then clears the root
 * tag, registers itself on the root and schedules a pass. With no variables, each pass only resets
 * the dirty bits.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.MSRecyclerView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ScheduleBindingImpl extends ScheduleBinding {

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
        // Slots run 1 to 6 in the order below, while the constructor takes the views in another
        // order. Each cast picks its slot by number; for example, the curriculum list is slot 6
        // and the week spinner slot 3.
        viewsWithIds.put(AppResources.IdRes2.empty_view, 1);
        viewsWithIds.put(AppResources.IdRes2.top_bar, 2);
        viewsWithIds.put(AppResources.IdRes2.sp_week, 3);
        viewsWithIds.put(AppResources.IdRes2.nsv_vertical, 4);
        viewsWithIds.put(AppResources.IdRes2.hsv_horizontal, 5);
        viewsWithIds.put(AppResources.IdRes2.rv_curriculum, 6);
    }

    public ScheduleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array length: the root plus six ID-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }

    private ScheduleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (HorizontalScrollView) bindings[5]
                , (NestedScrollView) bindings[4]
                , (MSRecyclerView) bindings[6]
                , (Spinner) bindings[3]
                , (TopBar) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag by which mapBindings recognised the root.
        this.rootLayout.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
        invalidateAll();
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and resets the flags under the lock so that a concurrent mark is not lost
            // between read and reset.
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
