/*
 * Concrete binding for HomeFragmentBinding. mapBindings fills a 20-slot array from view ids and
 * tags, and the private constructor passes those views to the superclass. The constructor also
 * creates three IndexedClickListener instances with indices 1 to 3. The first full rebind attaches
 * them to ivIcon, searchLayout and recycleHeaderClickArea, and every click comes back through
 * onItemClick to the current mClickHandler. setClickHandler sets dirty bit 0x1 and invalidateAll
 * sets 0x2; every flag access happens under the instance lock.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;

public class HomeFragmentBindingImpl extends HomeFragmentBinding implements IndexedClickListener.ItemClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Ids fill slots 5 to 19. Slots 1 to 4 and the root's slot 0 have no id entry and are found
    // through view tags, which is why those five views get setTag(null) in the constructor.
    sViewsWithIds.put(AppResources.IdRes2.empty_view, 5);
    sViewsWithIds.put(AppResources.IdRes2.pull_scrollv, 6);
    sViewsWithIds.put(AppResources.IdRes2.change_bg_layout, 7);
    sViewsWithIds.put(AppResources.IdRes2.search_icon, 8);
    sViewsWithIds.put(AppResources.IdRes2.teacher_msgs_iv, 9);
    sViewsWithIds.put(AppResources.IdRes2.topic_unread_msg, 10);
    sViewsWithIds.put(AppResources.IdRes2.scan_fl, 11);
    sViewsWithIds.put(AppResources.IdRes2.lunbo_page, 12);
    sViewsWithIds.put(AppResources.IdRes2.gv_funcs, 13);
    sViewsWithIds.put(AppResources.IdRes2.banner_net_lessons_zone, 14);
    sViewsWithIds.put(AppResources.IdRes2.banner_net_lessons, 15);
    sViewsWithIds.put(AppResources.IdRes2.recycle_fl_header_mark, 16);
    sViewsWithIds.put(AppResources.IdRes2.recycle_fl_header_separator, 17);
    sViewsWithIds.put(AppResources.IdRes2.recycler_view, 18);
    sViewsWithIds.put(AppResources.IdRes2.activities_webview, 19);
  }

  // listeners
  @Nullable
  private final View.OnClickListener mCallback1;
  @Nullable
  private final View.OnClickListener mCallback2;
  @Nullable
  private final View.OnClickListener mCallback3;

  public HomeFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 20 is one more than the highest slot, 19, used by activitiesWebview.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass constructor's order, not slot order. For example,
    // headerLayout, the seventh view argument, is the root in slot 0.
    super(bindingComponent, root, 0
        , (android.webkit.WebView) bindings[19]
        , (com.obnolio.xiaoxuntong.widget.CarouselDiagramPage) bindings[15]
        , (android.widget.LinearLayout) bindings[14]
        , (android.widget.RelativeLayout) bindings[7]
        , (android.view.View) bindings[5]
        , (com.obnolio.xiaoxuntong.widget.MSGridView) bindings[13]
        , (android.widget.RelativeLayout) bindings[0]
        , (com.obnolio.xiaoxuntong.widget.CarouselDiagramPage) bindings[12]
        , (com.obnolio.xiaoxuntong.widget.ChangeBgScrollView) bindings[6]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.view.View) bindings[16]
        , (android.view.View) bindings[17]
        , (android.widget.RelativeLayout) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[18]
        , (android.widget.FrameLayout) bindings[11]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.RelativeLayout) bindings[2]
        , (android.widget.TextView) bindings[10]
        );
    this.headerLayout.setTag(null);
    this.recycleHeaderLayout.setTag(null);
    this.recycleHeaderClickArea.setTag(null);
    this.ivIcon.setTag(null);
    this.searchLayout.setTag(null);
    // Links the binding to the root view so it can be looked up from that view later.
    setRootTag(root);
    // listeners
    mCallback1 = new IndexedClickListener(this, 3);
    mCallback2 = new IndexedClickListener(this, 1);
    mCallback3 = new IndexedClickListener(this, 2);
    // Runs after the listeners exist, because the rebind it requests attaches them.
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
    // Only a full invalidation (bit 0x2) attaches the listeners. A handler change sets only bit
    // 0x1 and skips this block, which still works because the listeners read mClickHandler when
    // clicked instead of capturing it here.
    if ((dirtyFlags & 0x2L) != 0) {

        this.recycleHeaderClickArea.setOnClickListener(mCallback1);
        this.ivIcon.setOnClickListener(mCallback2);
        this.searchLayout.setOnClickListener(mCallback3);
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



    // All three cases forward the click the same way. For example, a tap on searchLayout goes
    // through mCallback3, arrives with index 2, and calls clickHandler.onClick with that view. An
    // index outside 1 to 3 matches no case and is ignored.
    switch(index) {
      case 3: {
        // Works on the local copy, so a concurrent setClickHandler(null) cannot empty it between
        // this check and the call.
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {

          clickHandler.onClick(view);
        }
        break;
      }
      case 1: {
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {

          clickHandler.onClick(view);
        }
        break;
      }
      case 2: {
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {

          clickHandler.onClick(view);
        }
        break;
      }
    }
  }
  @Override
  public void setClickHandler(@Nullable ClickHandler clickHandler) {
    // Written before the flag and the notification, so a click handled after this line already
    // reaches the new handler.
    this.mClickHandler = clickHandler;
    synchronized(this) {
        // OR-ing keeps bit 0x2 if a full rebind is still pending. Setting a handler before the
        // first executeBindings therefore does not cancel attaching the listeners.
        mDirtyFlags |= 0x1L;
    }
    // Lets observers registered for BR.clickHandler learn of the change.
    notifyPropertyChanged(BR.clickHandler);
    // Requests a pass that consumes the flag; with only bit 0x1 set, that pass changes no view.
    super.requestRebind();
  }
  // dirty flag, bit 0 (0x1L) marks a new click handler, bit 1 (0x2L) requests a full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the clickHandler id is accepted. The cast throws ClassCastException for an object
        // that is not a ClickHandler, while null passes and clears the handler.
        if (BR.clickHandler == variableId) {
            setClickHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registered zero local fields, so there is no observed field whose change
        // could be handled.
        return false;
    }
}
