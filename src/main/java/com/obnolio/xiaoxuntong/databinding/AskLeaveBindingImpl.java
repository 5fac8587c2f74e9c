/*
 * Turns an inflated root into an AskLeaveBinding. A static table maps eight view ids to array
 * slots, and mapBindings fills the array. The private constructor then casts each slot into the
 * superclass fields. It also tags the root with this binding and marks the binding dirty. No
 * variable or observable field is ever accepted, so each later binding pass only clears the dirty
 * flag.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AskLeaveBindingImpl extends AskLeaveBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each entry pairs a view id with the bindings slot where mapBindings stores that view.
        // Slot 0 is kept for the root, so ids start at 1. Nine slots are needed: the root plus
        // eight ids.
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.ly_request_type, 1);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.input_ed, 2);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.rl_ask_leave_start, 3);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_ask_leave_start_time, 4);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.rl_ask_leave_end, 5);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.tv_ask_leave_end_time, 6);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.ly_request_during, 7);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.btn_request, 8);
    }
    // pending binding flags
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public AskLeaveBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and returns the nine-element array before the
        // private constructor runs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AskLeaveBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. The casts follow the superclass parameter
        // order, not the slot order: for example, slot 8 becomes requestButton and slot 1 becomes
        // requestTypeLayout.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.EditText) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag once mapping is done. setRootTag then stores this binding on
        // root so it can be looked up later from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags starts at -1, so it is already non-zero. Here it is set to the single bit
        // 0x2 under the same lock that executeBindings uses.
        synchronized(this) {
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
        // Returns false for every id, so no layout variable can be set on this binding.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
