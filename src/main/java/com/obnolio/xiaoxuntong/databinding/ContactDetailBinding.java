/*
 * Binds a contact detail layout whose only bound behaviour is a click listener on container that
 * forwards clicks to the inherited handler. The public constructor maps the views into an 8-slot
 * array, and the private one passes them to TopBarDetailBinding and builds the listener. It then
 * calls invalidateAll, which sets bit 0x2 so that the next executeBindings attaches the listener.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ContactDetailBinding extends TopBarDetailBinding implements IndexedClickListener.ItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 2 to 7 hold the views found by these ids, and each is handed by its slot number to the
    // superclass constructor.
    sViewsWithIds.put(AppResources.IdRes2.top_bar, 2);
    sViewsWithIds.put(AppResources.IdRes2.contact_detail_alias_title, 3);
    sViewsWithIds.put(AppResources.IdRes2.contact_detail_alias, 4);
    sViewsWithIds.put(AppResources.IdRes2.contact_phone_num_lable, 5);
    sViewsWithIds.put(AppResources.IdRes2.contact_phone_tv, 6);
    sViewsWithIds.put(AppResources.IdRes2.call_iv, 7);
  }

  // OnClickListeners for views
  @Nullable
  private final View.OnClickListener callClick;

  /**
   * Starts with every bit set, so bindings read as pending; the constructor's invalidateAll then
   * replaces this with 0x2.
   */
  private long dirtyFlags = -1L;
  @NonNull
  private final LinearLayout container2;

  public ContactDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ContactDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[7]
        , (TextView) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (RelativeLayout) bindings[1]
        , (TopBar) bindings[2]
        );
    this.container2 = (LinearLayout) bindings[0];
    // Slots 0 and 1 are found by their binding tags rather than by ids, and those tags are cleared
    // once mapBindings has used them.
    this.container2.setTag(null);
    this.container.setTag(null);
    setRootTag(root);
    // listeners
    callClick = new IndexedClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public final void onItemClick(int viewId, View view) {
      // handler is read at click time, so a click before any handler is set does nothing.
      com.obnolio.xiaoxuntong.databinding.ClickHandler handler = this.handler;
      if (handler != null) {
          handler.onClick(view);
      }
  }

  @Override
  protected void executeBindings() {
    // Snapshot and clear under the lock. After invalidateAll the copy is 0x2 and the listener is
    // set, while a second pass with no new bits reads 0 and changes nothing.
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    com.obnolio.xiaoxuntong.databinding.ClickHandler handler = this.handler;

    if ((dirtyFlags & 0x2L) != 0) {
        this.container.setOnClickListener(callClick);
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x2L;
    }
    super.requestRebind();
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
