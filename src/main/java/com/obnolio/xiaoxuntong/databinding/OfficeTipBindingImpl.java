package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.BR;

/**
 * Binds the office tip layout. mapBindings fills a 16-slot array, and the private constructor
 * passes slots 1 to 15 to the base class and keeps slot 0 as the root. executeBindings then gives
 * six views their own click listener, each built with a distinct id from 1 to 6. onItemClick
 * switches on that id, but every case forwards the clicked view to the same current callback.
 * mDirtyFlags, locked on this, marks pending work: 0x1 for a new callback and 0x2 for a full
 * refresh.
 */
public class OfficeTipBindingImpl extends OfficeTipBinding implements com.obnolio.xiaoxuntong.click.IndexedClickListener.ItemClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final android.util.SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new android.util.SparseIntArray();
    // Slots 0 to 6 hold views that the constructor reads directly, so id-mapped views start at 7
    // and end at 15, one below the array size of 16.
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.top_bar, 7);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.pull_scrollv, 8);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.office_tip_header_zone, 9);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.office_tip_header_mark, 10);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.office_tip_header_mark_header_separator, 11);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.gv_funcs, 12);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.section_tip_header_mark, 13);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.section_tip_textview, 14);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.section_tip_header_mark_header_separator, 15);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;
  @Nullable
  private final android.view.View.OnClickListener sectionListener;
  @Nullable
  private final android.view.View.OnClickListener officeListener;
  @Nullable
  private final android.view.View.OnClickListener zoneListener;
  @Nullable
  private final android.view.View.OnClickListener sectionZoneListener;
  @Nullable
  private final android.view.View.OnClickListener dividerListener;
  @Nullable
  private final android.view.View.OnClickListener spacerListener;

  public OfficeTipBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includes, viewsWithIds));
  }
  private OfficeTipBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0
            , (com.obnolio.xiaoxuntong.widget.MSGridView) bindings[12]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.widget.RelativeLayout) bindings[9]
            , (com.obnolio.xiaoxuntong.widget.ChangeBgScrollView) bindings[8]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[15]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[14]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[4]
            , (com.obnolio.xiaoxuntong.widget.TopBar) bindings[7]
            );
        // This must follow super, which assigns the fields whose tags are cleared next. Clearing
        // them frees the tags that mapBindings used for lookup.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.spacerView.setTag(null);
        this.badgeView.setTag(null);
        this.sectionTipZone.setTag(null);
        this.dividerView.setTag(null);
        this.sectionMarker.setTag(null);
        this.officeMarker.setTag(null);
        setRootTag(root);
        // listeners
        this.sectionListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 3);
        this.officeListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 4);
        this.zoneListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 1);
        this.sectionZoneListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 5);
        this.dividerListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 2);
        this.spacerListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 6);
        // Comes after all six listeners are built, since the pass it schedules attaches them.
        invalidateAll();
  }

    @Override
    public final void onItemClick(int id, android.view.View callbackArg_0) {
        // An id outside 1 to 6 matches no case, and the click is ignored.
        switch (id) {
            case 1: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ClickHandler callback = this.callback;



                // The local copy keeps the check and the call on one reference even if setCallback
                // runs in between.
                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {




                    callback.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ClickHandler callback = this.callback;



                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {




                    callback.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ClickHandler callback = this.callback;



                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {




                    callback.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ClickHandler callback = this.callback;



                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {




                    callback.onClick(callbackArg_0);
                }
                break;
            }
            case 5: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ClickHandler callback = this.callback;



                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {




                    callback.onClick(callbackArg_0);
                }
                break;
            }
            case 6: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ClickHandler callback = this.callback;



                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {




                    callback.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
  @Override
  public void setCallback(@Nullable ClickHandler Callback) {
    this.callback = Callback;
    synchronized(this) {
      // Raises only 0x1, which executeBindings never tests, so the listeners are not reattached.
      // onItemClick sees the new handler because it reads the field on each click.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.callback);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and zeroing the flags together under the lock keeps any bit raised during the pass
      // for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ClickHandler callback = this.callback;
    // Example: the constructor leaves 0x2, so the first pass attaches all six listeners. A later
    // setCallback leaves only 0x1, which fails this test and skips them.
    if ((dirtyFlags & 0x2L) != 0) {
      this.spacerView.setOnClickListener(spacerListener);
      this.badgeView.setOnClickListener(sectionListener);
      this.sectionTipZone.setOnClickListener(zoneListener);
      this.dividerView.setOnClickListener(dividerListener);
      this.sectionMarker.setOnClickListener(sectionZoneListener);
      this.officeMarker.setOnClickListener(officeListener);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs, so a pending 0x1 bit is dropped; no step here tests 0x1.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Returns true until the first pass clears the flags, and again after any setCallback or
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
        // Only the callback id is accepted, and other ids return false. A value of another type
        // throws ClassCastException at the cast.
        if (BR.callback == variableId) {
            setCallback((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, matching the local field count of 0 given to super.
        return false;
    }
}
