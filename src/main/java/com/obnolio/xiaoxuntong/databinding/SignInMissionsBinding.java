/*
 * Binds the sign-in missions layout, a top bar above a tab layout and a view pager, and passes
 * those views to TabPagerBinding. A click handler can be stored through setViewModel. However, no
 * view is wired to it here and no binding pass reads it, so the update cycle only sets and clears
 * dirty flags.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.tablayout.TabLayout;

public class SignInMissionsBinding extends TabPagerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Three ids fill slots 1 to 3 after the root's slot 0, matching the size 4 given to
     * mapBindings.
     */
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;

    static {
        VIEWS_WITH_IDS.put(AppResources.id.top_bar, 1);
        VIEWS_WITH_IDS.put(AppResources.id.sign_in_missions_tab, 2);
        VIEWS_WITH_IDS.put(AppResources.id.sign_in_missions_pager, 3);
    }

    public SignInMissionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, INCLUDES, VIEWS_WITH_IDS));
    }

    private SignInMissionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // TabPagerBinding takes the pager from slot 3, then the tab layout from slot 2, then the
        // top bar from slot 1.
        super(bindingComponent, root, 0, (ViewPager) bindings[3], (TabLayout) bindings[2], (TopBar) bindings[1]);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable ClickHandler viewModel) {
        // Only stores the handler. No dirty bit, property notification or rebind follows, and
        // setVariable here does not route to this method.
        this.viewModel = viewModel;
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
            // Sets bit 2 and schedules a pass. That pass resets the flags without touching any
            // view.
            this.mDirtyFlags = 2L;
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
        // Returns false for every id, so assigning the handler through the generic variable API
        // has no effect here; callers must use setViewModel.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
