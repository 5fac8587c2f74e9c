/*
 * Concrete binding that maps the inflated views into a 38-slot array, attaches click listeners to
 * eleven of them, and routes every click to the inherited ClickHandler. Ten views get
 * IndexedClickListeners, built with this binding as callback and an id from 1 to 10, and those
 * look up the handler in onItemClick at click time. manageRow instead gets a cached
 * HandlerClickListener holding the handler captured during executeBindings. Dirty bits, read and
 * cleared under the binding's lock, decide which listeners a bind pass sets.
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
import com.obnolio.xiaoxuntong.widget.CircleImageView;

public class MinePageBinding extends MinePageBaseBinding implements IndexedClickListener.ItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 12 to 37 are the views found by these ids. Slots 0 to 11 are the tagged views whose
    // tags the constructor clears, for 38 slots in all.
    sViewsWithIds.put(AppResources.IdRes2.txt_school_name, 12);
    sViewsWithIds.put(AppResources.IdRes2.img_my_class_bg, 13);
    sViewsWithIds.put(AppResources.IdRes2.tv_my_class, 14);
    sViewsWithIds.put(AppResources.IdRes2.img_order_history_bg, 15);
    sViewsWithIds.put(AppResources.IdRes2.tv_order_history, 16);
    sViewsWithIds.put(AppResources.IdRes2.img_my_favorite_bg, 17);
    sViewsWithIds.put(AppResources.IdRes2.tv_my_favorite, 18);
    sViewsWithIds.put(AppResources.IdRes2.setting_my_page_tip, 19);
    sViewsWithIds.put(AppResources.IdRes2.setting_item_more_icon4, 20);
    sViewsWithIds.put(AppResources.IdRes2.img_classs_schedule_bg, 21);
    sViewsWithIds.put(AppResources.IdRes2.tv_classs_schedule, 22);
    sViewsWithIds.put(AppResources.IdRes2.setting_classs_schedule_tip, 23);
    sViewsWithIds.put(AppResources.IdRes2.setting_item_more_classs_schedule, 24);
    sViewsWithIds.put(AppResources.IdRes2.img_my_credits_bg, 25);
    sViewsWithIds.put(AppResources.IdRes2.tv_my_credits, 26);
    sViewsWithIds.put(AppResources.IdRes2.setting_item_more_icon, 27);
    sViewsWithIds.put(AppResources.IdRes2.share_bg, 28);
    sViewsWithIds.put(AppResources.IdRes2.tv_share, 29);
    sViewsWithIds.put(AppResources.IdRes2.img_feed_bg, 30);
    sViewsWithIds.put(AppResources.IdRes2.tv_feed, 31);
    sViewsWithIds.put(AppResources.IdRes2.img_setting_bg, 32);
    sViewsWithIds.put(AppResources.IdRes2.tv_setting, 33);
    sViewsWithIds.put(AppResources.IdRes2.img_my_account_manager_bg, 34);
    sViewsWithIds.put(AppResources.IdRes2.tv_account_phone, 35);
    sViewsWithIds.put(AppResources.IdRes2.tv_account_phone_detail, 36);
    sViewsWithIds.put(AppResources.IdRes2.tv_account_phone_icon, 37);
  }
  /**
   * Created lazily on the first bind that has a non-null handler and reused after that, so
   * manageRow keeps the same listener object across rebinds.
   */
  private HandlerClickListener clickHandlerCache;
  // OnClickListeners for views
  @Nullable
  private final View.OnClickListener profileClick;
  @Nullable
  private final View.OnClickListener creditsClick;
  @Nullable
  private final View.OnClickListener classClick;
  @Nullable
  private final View.OnClickListener orderClick;
  @Nullable
  private final View.OnClickListener favoriteClick;
  @Nullable
  private final View.OnClickListener shareClick;
  @Nullable
  private final View.OnClickListener feedClick;
  @Nullable
  private final View.OnClickListener infoClick;
  @Nullable
  private final View.OnClickListener avatarClick;
  @Nullable
  private final View.OnClickListener footerClick;

  private long dirtyFlags = -1L;
  public MinePageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
  }
  private MinePageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the view type in its slot, for example slot 4 is manageRow and slot 1
    // the avatar; a mismatch fails here with ClassCastException.
    super(bindingComponent, root, 0
        , (RelativeLayout) bindings[9]
        , (ImageView) bindings[21]
        , (ImageView) bindings[30]
        , (ImageView) bindings[34]
        , (ImageView) bindings[13]
        , (ImageView) bindings[25]
        , (ImageView) bindings[17]
        , (ImageView) bindings[15]
        , (ImageView) bindings[32]
        , (LinearLayout) bindings[0]
        , (RelativeLayout) bindings[11]
        , (RelativeLayout) bindings[7]
        , (RelativeLayout) bindings[3]
        , (RelativeLayout) bindings[6]
        , (RelativeLayout) bindings[4]
        , (RelativeLayout) bindings[5]
        , (TextView) bindings[23]
        , (ImageView) bindings[24]
        , (ImageView) bindings[27]
        , (ImageView) bindings[20]
        , (RelativeLayout) bindings[10]
        , (TextView) bindings[19]
        , (CircleImageView) bindings[1]
        , (ImageView) bindings[28]
        , (RelativeLayout) bindings[8]
        , (TextView) bindings[35]
        , (TextView) bindings[36]
        , (ImageView) bindings[37]
        , (TextView) bindings[22]
        , (TextView) bindings[31]
        , (TextView) bindings[14]
        , (TextView) bindings[26]
        , (TextView) bindings[18]
        , (TextView) bindings[16]
        , (TextView) bindings[33]
        , (TextView) bindings[29]
        , (TextView) bindings[12]
        , (TextView) bindings[2]
        );
    // These twelve views are exactly slots 0 to 11, and this clears the binding tags mapBindings
    // used to find them.
    this.infoRow.setTag(null);
    this.container.setTag(null);
    this.classRow.setTag(null);
    this.orderRow.setTag(null);
    this.favoriteRow.setTag(null);
    this.creditsRow.setTag(null);
    this.manageRow.setTag(null);
    this.feedRow.setTag(null);
    this.profileRow.setTag(null);
    this.avatar.setTag(null);
    this.shareRow.setTag(null);
    this.footerText.setTag(null);
    setRootTag(root);
    // listeners
    profileClick = new IndexedClickListener(this, 9);
    creditsClick = new IndexedClickListener(this, 5);
    classClick = new IndexedClickListener(this, 10);
    orderClick = new IndexedClickListener(this, 6);
    favoriteClick = new IndexedClickListener(this, 3);
    shareClick = new IndexedClickListener(this, 7);
    feedClick = new IndexedClickListener(this, 4);
    infoClick = new IndexedClickListener(this, 8);
    avatarClick = new IndexedClickListener(this, 1);
    footerClick = new IndexedClickListener(this, 2);
    // Replaces the initial -1 with 0x2 and requests a rebind, so the first executeBindings
    // attaches all ten indexed listeners.
    invalidateAll();
  }

  @Override
  public final void onItemClick(int viewId, View view) {
      com.obnolio.xiaoxuntong.databinding.ClickHandler handler;
      // Every id from 1 to 10 takes the same path, breaking out to call the handler if one is set
      // and returning if not; any other id is dropped. For example, id 7, the id shareClick was
      // built with, returns before onClick when handler is null.
      switch(viewId) {
        case 1:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 2:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 3:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 4:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 5:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 6:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 7:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 8:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 9:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        case 10:
          handler = this.handler;
          if (handler != null) {
              break;
          }
          return;
        default:
          return;
      }
      // Reached only from a case whose handler was non-null.
      handler.onClick(view);
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    HandlerClickListener handlerClick = null;
    com.obnolio.xiaoxuntong.databinding.ClickHandler handler = this.handler;
    // Either bit 0x1 or 0x2 rebuilds the manageRow listener. After invalidateAll the value is 0x2,
    // so the handler is re-read on every full rebind.
    long handlerDirty = dirtyFlags & 0x3L;

    if (handlerDirty != 0 && handler != null) {
        HandlerClickListener clickHandlerCache;
        if (this.clickHandlerCache == null) {
            clickHandlerCache = new HandlerClickListener();
            this.clickHandlerCache = clickHandlerCache;
        } else {
            clickHandlerCache = this.clickHandlerCache;
        }
        // setValue stores the handler in the shared cache and returns the cache itself, so the
        // listener calls the handler current at this bind, not at click time.
        handlerClick = clickHandlerCache.setValue(handler);
    }
    // Only bit 0x2 reattaches the ten indexed listeners; because they read handler when clicked, a
    // handler change alone does not require resetting them.
    if ((dirtyFlags & 0x2L) != 0) {
        this.infoRow.setOnClickListener(infoClick);
        this.classRow.setOnClickListener(classClick);
        this.orderRow.setOnClickListener(orderClick);
        this.favoriteRow.setOnClickListener(favoriteClick);
        this.creditsRow.setOnClickListener(creditsClick);
        this.feedRow.setOnClickListener(feedClick);
        this.profileRow.setOnClickListener(profileClick);
        this.avatar.setOnClickListener(avatarClick);
        this.shareRow.setOnClickListener(shareClick);
        this.footerText.setOnClickListener(footerClick);
    }
    if (handlerDirty != 0) {
        // null when no handler is bound, which clears the listener
        this.manageRow.setOnClickListener(handlerClick);
    }
  }
  // Listener Stub Implementations

  public static class HandlerClickListener implements android.view.View.OnClickListener{
        /**
         * executeBindings only ever gives this a non-null handler, so onClick calls it directly.
         */
        private com.obnolio.xiaoxuntong.databinding.ClickHandler handler;
        /**
         * Returns null for a null value, so a caller can pass the result straight to
         * setOnClickListener and clear the listener.
         */
        public HandlerClickListener setValue(com.obnolio.xiaoxuntong.databinding.ClickHandler value) {
            handler = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            handler.onClick(arg0);
        }
    }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This assigns rather than ORs, so any pending 0x1 bit is dropped; 0x2 still rebuilds
        // manageRow's listener because handlerDirty tests both bits.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  public boolean hasPendingBindings() {
    // True from construction until the first executeBindings, and again after any invalidateAll
    // until the next pass.
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is accepted by id, so handler is never set through this method.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the local field count is 0, so there is
        // nothing to react to.
        return false;
    }
}
