package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.BR;

/**
 * Binds the task detail layout. mapBindings fills a 19-slot array, and the private constructor
 * passes seventeen views to the base class and keeps the root and a content layout.
 * executeBindings attaches three click listeners built with ids 1 to 3. onItemClick switches on
 * the id, but every case forwards the clicked view to the same current callback. mDirtyFlags,
 * locked on this, marks pending work: 0x1 for a new callback and 0x2 for a full refresh.
 */
public class TaskDetailBindingImpl extends TaskDetailBinding implements com.obnolio.xiaoxuntong.click.IndexedClickListener.ItemClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final android.util.SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new android.util.SparseIntArray();
    // Slots 0 to 4 hold the root, content layout, sign-in zone, action text and sign-in button.
    // The id-mapped views therefore run from 5 to 18, and the array size is 19.
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.no_data_layout, 5);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.top_bar, 6);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.current_task_long_title, 7);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.current_task_title, 8);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.running_tip, 9);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.class_and_days, 10);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.desc, 11);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.media_zone, 12);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.audio_preview, 13);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.image_preview, 14);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.ivVideoPic, 15);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.ivVideoPlay, 16);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.sign_in_tip, 17);
    viewsWithIds.put(com.obnolio.xiaoxuntong.R.id.calendar, 18);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;
  @NonNull
  private final android.widget.LinearLayout contentLayout;
  @Nullable
  private final android.view.View.OnClickListener actionListener;
  @Nullable
  private final android.view.View.OnClickListener signInListener;
  @Nullable
  private final android.view.View.OnClickListener zoneListener;

  public TaskDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 19, includes, viewsWithIds));
  }
  private TaskDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0
            , (com.obnolio.xiaoxuntong.widget.MSAudioPreviewView) bindings[13]
            , (android.widget.GridView) bindings[18]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (com.obnolio.xiaoxuntong.widget.MSGridView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (com.obnolio.xiaoxuntong.widget.TopBar) bindings[6]
            , (android.widget.TextView) bindings[4]
            );
        // The root and content layouts are kept privately because no public field exposes them.
        // Their tags and those of the three clickable views are cleared, freeing the tags that
        // mapBindings used for lookup.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.actionView.setTag(null);
        this.signInZone.setTag(null);
        this.signInButton.setTag(null);
        setRootTag(root);
        // listeners
        this.actionListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 2);
        this.signInListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 3);
        this.zoneListener = new com.obnolio.xiaoxuntong.click.IndexedClickListener(this, 1);
        // Called after the listeners exist, so the pass it schedules attaches them.
        invalidateAll();
  }

    @Override
    public final void onItemClick(int id, android.view.View callbackArg_0) {
        // Ids other than 1, 2 and 3 match no case, and the click is ignored.
        switch (id) {
            case 1: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ClickHandler callback = this.callback;



                // The local copy keeps the check and the call on the same reference if setCallback
                // runs meanwhile.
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
        }
    }
  @Override
  public void setCallback(@Nullable ClickHandler Callback) {
    this.callback = Callback;
    synchronized(this) {
      // Only 0x1 is raised and executeBindings tests only 0x2, so the listeners stay as they are.
      // onItemClick picks up the new handler on the next click.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.callback);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and zeroing the flags together under the lock means a bit raised after this step
      // survives for the following pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ClickHandler callback = this.callback;
    // Example: the constructor leaves 0x2, so the first pass attaches all three listeners. A later
    // setCallback alone leaves 0x1, and this block is skipped.
    if ((dirtyFlags & 0x2L) != 0) {
      this.actionView.setOnClickListener(actionListener);
      this.signInZone.setOnClickListener(zoneListener);
      this.signInButton.setOnClickListener(signInListener);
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
        // Only the callback id is handled, and other ids return false. A value of another type
        // throws ClassCastException.
        if (BR.callback == variableId) {
            setCallback((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields to react to, since 0 local fields were passed to super.
        return false;
    }
}
