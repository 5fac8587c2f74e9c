package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.BR;

/**
 * Binds the title and description layout. mapBindings fills a 5-slot array where slots 0 and 1 are
 * the root and confirm button and the id-mapped views take 2 to 4. executeBindings attaches one
 * listener to the button. A click reaches onItemClick, which forwards the view to whatever
 * callback is set at that moment.
 */
public class TitleDescBindingImpl extends TitleDescBinding implements com.obnolio.xiaoxuntong.click.IndexedClickListener.ItemClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final android.util.SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new android.util.SparseIntArray();
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.top_bar, 2);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.title, 3);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.desc, 4);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;
  @Nullable
  private final android.view.View.OnClickListener clickListener;

  public TitleDescBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
  }
  private TitleDescBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (com.obnolio.xiaoxuntong.widget.TopBar) bindings[2]
            , (android.widget.Button) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // This must follow super, because confirmButton is assigned there. Clearing its tag frees
        // the tag that mapBindings used to find it.
        this.confirmButton.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 1);
        // Must come after clickListener is built, since the scheduled pass attaches it.
        invalidateAll();
  }

    @Override
    public final void onItemClick(int id, android.view.View callbackArg_0) {
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // callback
        ClickHandler callback = this.callback;



        // Copying the field to a local keeps the check and the call on one reference.
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {





            callback.onClick(callbackArg_0);
        }
    }
  @Override
  public void setCallback(@Nullable ClickHandler Callback) {
    this.callback = Callback;
    synchronized(this) {
      // Only bit 0x1 is set, and executeBindings checks 0x2, so the listener is not reattached.
      // The new handler is used on the next click.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.callback);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ClickHandler callback = this.callback;
    // Passes only after invalidateAll, which sets 0x2. The constructor calls it, so the first pass
    // wires the button.
    if ((dirtyFlags & 0x2L) != 0) {
      this.confirmButton.setOnClickListener(clickListener);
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
        // Only the callback id is accepted, and any other id returns false. A value that is not a
        // ClickHandler fails the cast with ClassCastException.
        if (BR.callback == variableId) {
            setCallback((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
