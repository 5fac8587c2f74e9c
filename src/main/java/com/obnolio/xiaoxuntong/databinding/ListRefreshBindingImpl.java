package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.BR;

/**
 * Binds the list refresh layout. mapBindings collects the views into a 12-slot array, the private
 * constructor hands them to the base class, and executeBindings attaches one click listener to the
 * action row. A click reaches onItemClick, which reads callback at that moment and forwards the
 * view to it. mDirtyFlags, guarded by synchronized(this), records pending work: 0x1 marks a new
 * callback and 0x2 a full refresh.
 */
public class ListRefreshBindingImpl extends ListRefreshBinding implements com.obnolio.xiaoxuntong.click.IndexedClickListener.ItemClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final android.util.SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new android.util.SparseIntArray();
    // Slots 0 to 2 hold the root, content and action layouts, so the id-mapped views run from 3 to
    // 11, one below the array size of 12.
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.no_data_layout, 3);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.top_bar, 4);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.srl_refresh, 5);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.center_point, 6);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.count_data, 7);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.score_data, 8);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.split_banner, 9);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.score_tip, 10);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.rcv_content, 11);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;
  @NonNull
  private final android.widget.RelativeLayout contentLayout;
  @Nullable
  private final android.view.View.OnClickListener clickListener;

  public ListRefreshBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
  }
  private ListRefreshBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.view.View) bindings[3]
            , (com.obnolio.xiaoxuntong.widget.ExpandedListView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[9]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[5]
            , (com.obnolio.xiaoxuntong.widget.TopBar) bindings[4]
            );
        // This must follow super, because actionLayout is assigned there. Clearing the tags that
        // mapBindings used to find these views leaves each tag free for other code.
        this.actionLayout.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 1);
        // Runs last so that clickListener is already set when the scheduled pass attaches it.
        invalidateAll();
  }

    @Override
    public final void onItemClick(int id, android.view.View callbackArg_0) {
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // callback
        ClickHandler callback = this.callback;



        // The handler was copied to a local, so the null check and the call use one reference even
        // if setCallback runs in between.
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {





            callback.onClick(callbackArg_0);
        }
    }
  @Override
  public void setCallback(@Nullable ClickHandler Callback) {
    this.callback = Callback;
    synchronized(this) {
      // Only bit 0x1 is raised, and executeBindings tests 0x2 alone, so no listener is reattached.
      // The new handler is picked up by onItemClick on the next click.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.callback);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing the flags in one locked step keeps any bit raised after this point
      // for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ClickHandler callback = this.callback;
    // Bit 0x2 comes only from invalidateAll, which the constructor calls, so the first pass
    // attaches the listener and a bare setCallback does not.
    if ((dirtyFlags & 0x2L) != 0) {
      this.actionLayout.setOnClickListener(clickListener);
    }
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
      // Returns true from construction until the first pass, and again after each setCallback or
      // invalidateAll.
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): callback
      flag 1 (0x2L): null
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the callback id is handled, and any other id returns false. A value that is not a
        // ClickHandler throws ClassCastException at the cast.
        if (BR.callback == variableId) {
            setCallback((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, matching the local field count of 0 passed to super.
        return false;
    }
}
