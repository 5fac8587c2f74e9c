/*
 * Concrete binding for EditImageGridBinding. mapBindings collects five views, and the constructor
 * creates one IndexedClickListener, which the first full rebind attaches to tvTitle. Clicks arrive
 * in onItemClick, which passes them to mClickHandler if one is set. A dirty-flag field under the
 * instance lock records whether that rebind is still pending, and only bit 0x2 makes
 * executeBindings do any work.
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
import com.obnolio.xiaoxuntong.click.IndexedClickListener;

public class EditImageGridBindingImpl extends EditImageGridBinding implements IndexedClickListener.ItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 2 to 4 come from view ids. Slot 1, tvTitle, has no id entry, so mapBindings finds it
    // through its view tag instead.
    sViewsWithIds.put(AppResources.IdRes2.top_bar, 2);
    sViewsWithIds.put(AppResources.IdRes2.gv_image_list, 3);
    sViewsWithIds.put(AppResources.IdRes2.edt_handle_desc, 4);
  }

  // views
  @NonNull
  private final LinearLayout mRoot;

  // listeners
  @Nullable
  private final View.OnClickListener mCallback2;

  public EditImageGridBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots cover indices 0 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private EditImageGridBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[4]
        , (com.obnolio.xiaoxuntong.widget.MSGridView) bindings[3]
        , (com.obnolio.xiaoxuntong.widget.TopBar) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.mRoot = (android.widget.LinearLayout) bindings[0];
    this.mRoot.setTag(null);
    // Clears the tag that tvTitle was found by, now that mapping has used it.
    this.tvTitle.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new IndexedClickListener(this, 1);
    // Must come after the listener is created, because the rebind it requests attaches mCallback2.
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
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    final ClickHandler clickHandler = mClickHandler;
    // Bit 0x2 comes from invalidateAll or from the all-ones initial value, so the listener is
    // attached on the first pass and after full invalidations, not on every rebind.
    if ((dirtyFlags & 0x2L) != 0) {

        this.tvTitle.setOnClickListener(mCallback2);
    }
  }
  // callback impls
  @Override
  public final void onItemClick(int index, View view) {
    // localize variables for thread safety
    // clickHandler
    ClickHandler clickHandler = mClickHandler;
    // clickHandler != null
    boolean clickHandlerJavaLangObjectNull = false;



    // The handler was copied into a local first, so another thread cannot null the field between
    // this check and the call; with no handler the click is dropped.
    clickHandlerJavaLangObjectNull = (clickHandler) != (null);
    if (clickHandlerJavaLangObjectNull) {

      // The view passed on is the one that was clicked.
      clickHandler.onClick(view);
    }
  }
  // dirty flag, bit 1 (0x2L) requests a full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
