/*
 * Concrete binding for dialog_fragment_input. The public constructor walks the inflated view tree
 * once with mapBindings, and the private constructor hands the views it found to the superclass. A
 * dirty-flag field, guarded by the instance lock, records whether a rebind is pending. No
 * variables are accepted and executeBindings updates no view, so the flags only decide what
 * hasPendingBindings reports.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;

public class DialogFragmentInputBindingImpl extends DialogFragmentInputBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array; slot 0 is left for the root, so the six
    // ids take slots 1 to 6.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(AppResources.IdRes2.tv_title, 1);
    sViewsWithIds.put(AppResources.IdRes2.et_input, 2);
    sViewsWithIds.put(AppResources.IdRes2.llyt_operate, 3);
    sViewsWithIds.put(AppResources.IdRes2.view_center_divider, 4);
    sViewsWithIds.put(AppResources.IdRes2.btn_cancel, 5);
    sViewsWithIds.put(AppResources.IdRes2.btn_ok, 6);
  }

  // views
  @NonNull
  private final LinearLayout mRoot;

  public DialogFragmentInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 7 is one more than the highest slot used, 6 for btnOk; a smaller array would leave
    // no slot for that view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private DialogFragmentInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields means nothing observable is registered. Each cast must match the view's
    // real type, or construction throws ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.EditText) bindings[2]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.view.View) bindings[4]
        );
    this.mRoot = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag once mapping has finished with it.
    this.mRoot.setTag(null);
    setRootTag(root);
    // Runs last, after the field initializer has set the flags to all ones; it leaves them at 0x2
    // and requests the first rebind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The lock stops this write from racing with executeBindings, which reads and clears the
    // flags.
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit counts, so this returns true from construction until the first
        // executeBindings runs.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Reading and zeroing under one lock means a flag set while this runs is kept for the next
        // pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag, bit 1 (0x2L) requests a full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * This layout has no variables, so every id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
