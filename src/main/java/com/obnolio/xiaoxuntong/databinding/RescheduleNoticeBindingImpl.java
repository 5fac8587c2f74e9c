/*
 * Binds the reschedule_notice layout, whose root is a FrameLayout. The constructor asks
 * mapBindings for a three-slot view array, passes the refresh layout and list from it to the
 * superclass, and registers itself on the root. With no variables or observed fields, each bind
 * pass only clears the dirty bits.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RescheduleNoticeBindingImpl extends RescheduleNoticeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    @NonNull
    private final FrameLayout frameLayout;

    /**
     * Begins with all bits set, so pending work is reported until the constructor's invalidateAll
     * narrows it to 0x2 and a pass clears it.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(AppResources.IdRes2.srl_refresh, 1);
        viewsWithIds.put(AppResources.IdRes2.rv_receive_apply_list, 2);
    }

    public RescheduleNoticeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the array length: the root plus two ID-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private RescheduleNoticeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[2]
                , (SmartRefreshLayout) bindings[1]
        );
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
        // Sets the dirty bit and requests a pass that runs executeBindings.
        invalidateAll();
    }



    @Override
    protected void executeBindings() {
        // Reads and resets the flags under the lock so that a mark set by another thread during
        // the pass is not lost.
        long dirtyFlags = 0;
        synchronized (this) {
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
        // The layout declares no variables, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
