/*
 * Builds a ForumBinding from an inflated root. Five id-tagged views go into slots 1 to 5, and the
 * root LinearLayout sits in slot 0. The constructor tags the root with this binding and marks it
 * dirty. executeBindings has nothing to write, so a binding pass only resets the flag to zero.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ForumBindingImpl extends ForumBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The slot numbers decide where each view lands. For example, the private constructor
        // reads top_bar from slot 1 as topBar and school_forum_layout from slot 5 as
        // schoolForumLayout, so the table and the casts must change together.
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.top_bar, 1);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.pull_scrollv, 2);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.gv_funcs, 3);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.class_forum_layout, 4);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.school_forum_layout, 5);
    }
    // pending binding flags
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ForumBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 is one slot for the root plus one for each of the five mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ForumBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (com.obnolio.xiaoxuntong.widget.MSGridView) bindings[3]
            , (com.obnolio.xiaoxuntong.widget.ChangeBgScrollView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (com.obnolio.xiaoxuntong.widget.TopBar) bindings[1]
            );
        // Slot 0 holds the root view, so the layout's root must be a LinearLayout or this cast
        // throws ClassCastException.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings return true. requestRebind lets the
                // base class schedule executeBindings, which sets the flag back to zero.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Nothing is bound; only the pending flags are cleared.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Rejects every variable id by returning false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever triggers a rebind; with a local field count
        // of 0, none is registered.
        return false;
    }
}
