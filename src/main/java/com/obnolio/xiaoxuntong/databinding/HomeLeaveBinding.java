/*
 * Binds the leave screen's root layout and hands its top bar, tab layout and view pager to
 * BaseBinding. No variables are bound: setVariable accepts none, and the update cycle only sets
 * and clears a dirty flag. The views' contents therefore come entirely from other code working
 * through the inherited fields.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.tablayout.TabLayout;

public class HomeLeaveBinding extends BaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
     * the ids take slots 1 to 3 and the array size passed below is 4.
     */
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    /**
     * Dirty bits: invalidateAll sets 4 and executeBindings resets the value to 0.
     * hasPendingBindings reports any nonzero value.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout root;

    static {
        VIEWS_WITH_IDS.put(AppResources.id.top_bar, 1);
        VIEWS_WITH_IDS.put(AppResources.id.tl_home, 2);
        VIEWS_WITH_IDS.put(AppResources.id.vp_leave, 3);
    }

    public HomeLeaveBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS));
    }

    private HomeLeaveBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from BaseBinding's parameter order: the tab layout from slot 2 goes
        // first, then the top bar from slot 1 and the pager from slot 3.
        super(bindingComponent, root, 0, (TabLayout) bindings[2], (TopBar) bindings[1], (ViewPager) bindings[3]);
        this.root = (RelativeLayout) bindings[0];
        // Clears the root's layout tag. setRootTag then stores this binding on the root view so
        // that it can be looked up from the view.
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void setFlag(@Nullable Boolean flag) {
        // Only stores the value in the inherited flag field. No dirty bit is set and no rebind is
        // requested.
        this.flag = flag;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout knows no variable ids, so every call reports that nothing was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
