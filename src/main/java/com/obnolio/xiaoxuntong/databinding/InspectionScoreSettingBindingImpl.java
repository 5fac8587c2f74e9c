/*
 * Concrete binding for inspection_score_setting. mapBindings fills a five-slot array, with the
 * root RelativeLayout in slot 0 and four id-mapped views in slots 1 to 4. The private constructor
 * hands those views to the superclass. The layout takes no variables and executeBindings changes
 * no view, so the dirty flags only affect hasPendingBindings and the rebind cycle.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;

public class InspectionScoreSettingBindingImpl extends InspectionScoreSettingBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These slot numbers must match the indices read in the private constructor; for example,
    // tv_delete at 3 becomes tvDelete.
    sViewsWithIds.put(AppResources.IdRes2.lv_score_setting, 1);
    sViewsWithIds.put(AppResources.IdRes2.bottom_center_blank, 2);
    sViewsWithIds.put(AppResources.IdRes2.tv_delete, 3);
    sViewsWithIds.put(AppResources.IdRes2.tv_add, 4);
  }

  // views
  @NonNull
  private final RelativeLayout mRoot;

  public InspectionScoreSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots cover indices 0 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private InspectionScoreSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[2]
        , (com.obnolio.xiaoxuntong.widget.ExpandedListView) bindings[1]
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[3]
        );
    this.mRoot = (android.widget.RelativeLayout) bindings[0];
    // Clears the root's tag after mapping has used it.
    this.mRoot.setTag(null);
    setRootTag(root);
    // Replaces the all-ones initial flags with 0x2 and requests the first rebind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True from construction until the first executeBindings clears the flags.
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
        // The swap happens under the lock, so a flag raised meanwhile is not lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag, bit 1 (0x2L) requests a full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
