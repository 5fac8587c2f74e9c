/*
 * Turns an inflated live preview layout into a LivePreviewBinding and keeps the title icon and
 * four live icons wired to the current ClickHandler. Construction maps the view tree into a
 * 30-slot array, hands the slots to the superclass, clears the tags used for lookup and marks the
 * binding dirty. setViewModel ORs in a dirty bit and requests a rebind. executeBindings later
 * takes the bits and attaches one shared ClickListener to the five icons, or removes it. The dirty
 * bits are the state shared between setters and the bind pass, and every read and write of them
 * inside these methods happens under the object's lock.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnolio.xiaoxuntong.AppResources;

public class LivePreviewBindingImpl extends LivePreviewBinding  {

    /**
     * No included sub-layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots 6 through 29 of the bindings array. Slot 0 is the root, and
        // slots 1 to 5 have no id entry; those are the views whose tags the constructor clears
        // after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(AppResources.IdRes2.no_auth_tip, 6);
        sViewsWithIds.put(AppResources.IdRes2.tip_tv, 7);
        sViewsWithIds.put(AppResources.IdRes2.get_free_trial_btn, 8);
        sViewsWithIds.put(AppResources.IdRes2.order_btn, 9);
        sViewsWithIds.put(AppResources.IdRes2.live_window, 10);
        sViewsWithIds.put(AppResources.IdRes2.live_window_content, 11);
        sViewsWithIds.put(AppResources.IdRes2.image_background, 12);
        sViewsWithIds.put(AppResources.IdRes2.layout_navigation, 13);
        sViewsWithIds.put(AppResources.IdRes2.stream_mode_switch_bar, 14);
        sViewsWithIds.put(AppResources.IdRes2.live_stream_rg, 15);
        sViewsWithIds.put(AppResources.IdRes2.stream_sub_btn, 16);
        sViewsWithIds.put(AppResources.IdRes2.stream_main_btn, 17);
        sViewsWithIds.put(AppResources.IdRes2.zoom_in_ll, 18);
        sViewsWithIds.put(AppResources.IdRes2.tv_camera_name, 19);
        sViewsWithIds.put(AppResources.IdRes2.txt_set_cover, 20);
        sViewsWithIds.put(AppResources.IdRes2.txt_screenshot, 21);
        sViewsWithIds.put(AppResources.IdRes2.free_tip_rl, 22);
        sViewsWithIds.put(AppResources.IdRes2.tip_text1, 23);
        sViewsWithIds.put(AppResources.IdRes2.tip_text4, 24);
        sViewsWithIds.put(AppResources.IdRes2.tip_btn, 25);
        sViewsWithIds.put(AppResources.IdRes2.camera_open_time_rl, 26);
        sViewsWithIds.put(AppResources.IdRes2.camera_open_time_tv, 27);
        sViewsWithIds.put(AppResources.IdRes2.tv_camera_title, 28);
        sViewsWithIds.put(AppResources.IdRes2.cameras_gv, 29);
    }
    @NonNull
    private final LinearLayout mRootView;

    public LivePreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and fills an array of 30 slots: the highest slot used,
        // 29, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private LivePreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the superclass expects, in its parameter order. The
        // numbering does not follow the icon names: the title icon is slot 5, ivLiveIcon1 is slot
        // 2, ivLiveIcon2 is slot 1, ivLiveIcon3 is slot 4 and ivLiveIcon4 is slot 3. Reordering
        // either list silently swaps views.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[26]
            , (TextView) bindings[27]
            , (GridView) bindings[29]
            , (ImageView) bindings[5]
            , (RelativeLayout) bindings[22]
            , (Button) bindings[8]
            , (ImageView) bindings[12]
            , (ImageView) bindings[2]
            , (ImageView) bindings[1]
            , (ImageView) bindings[4]
            , (ImageView) bindings[3]
            , (RelativeLayout) bindings[13]
            , (RadioGroup) bindings[15]
            , (FrameLayout) bindings[10]
            , (FrameLayout) bindings[11]
            , (RelativeLayout) bindings[6]
            , (Button) bindings[9]
            , (RadioButton) bindings[17]
            , (RelativeLayout) bindings[14]
            , (RadioButton) bindings[16]
            , (Button) bindings[25]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[7]
            , (TextView) bindings[19]
            , (TextView) bindings[28]
            , (TextView) bindings[21]
            , (TextView) bindings[20]
            , (RelativeLayout) bindings[18]
            );
        // Clear the tags mapBindings used to find the five icons and the root, so later getTag
        // calls on them return null instead of the binding's marker.
        this.titleIcon.setTag(null);
        this.ivLiveIcon1.setTag(null);
        this.ivLiveIcon2.setTag(null);
        this.ivLiveIcon3.setTag(null);
        this.ivLiveIcon4.setTag(null);
        this.mRootView = (LinearLayout) bindings[0];
        this.mRootView.setTag(null);
        // Registers this binding on the root view so DataBindingUtil.getBinding on that root
        // returns it.
        setRootTag(root);
        // Schedules the first bind; unless setViewModel runs before it, the handler is still null
        // and the icons get a null listener.
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable ClickHandler viewModel) {
        this.mViewModel = viewModel;
        // OR rather than assign, so a pending 0x2 from invalidateAll is kept: 0x2 becomes 0x3.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies under BR.clickHandler, the same id setVariable accepts. requestRebind then
        // schedules executeBindings instead of binding immediately.
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear the bits in one locked step. A setter that runs during this pass sets
        // fresh bits and causes another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickListener viewModelClickListener = null;
        ClickHandler viewModel = this.mViewModel;
        // Bit 0x1 means the handler changed and 0x2 means invalidate all. Only when either is set
        // and a handler exists is a listener prepared; otherwise viewModelClickListener stays
        // null.
        if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
            // the listener instance is created once and reused
            ClickListener clickListener;
            if (mClickListener == null) {
                clickListener = new ClickListener();
                mClickListener = clickListener;
            } else {
                clickListener = mClickListener;
            }
            // Repoints the shared listener to the current handler; for a non-null handler the call
            // returns the listener itself.
            viewModelClickListener = clickListener.setViewModel(viewModel);
        }
        // Runs even when the handler is null. Setting a null handler and rebinding therefore calls
        // setOnClickListener(null) on all five icons, removing the earlier listener.
        if ((dirtyFlags & 0x3L) != 0) {
        this.titleIcon.setOnClickListener(viewModelClickListener);
        this.ivLiveIcon1.setOnClickListener(viewModelClickListener);
        this.ivLiveIcon2.setOnClickListener(viewModelClickListener);
        this.ivLiveIcon3.setOnClickListener(viewModelClickListener);
        this.ivLiveIcon4.setOnClickListener(viewModelClickListener);
        }

    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the clickHandler id is accepted. The cast is unchecked, so a value of another type
        // throws ClassCastException, and any other id returns false.
        if (BR.clickHandler == variableId) {
            setViewModel((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0), so a field change never
        // triggers a rebind.
        return false;
    }
    /**
     * Forwards each click, with the clicked view, to the one ClickHandler it currently holds; the
     * five icons share a single instance.
     */
    public static class ClickListener implements android.view.View.OnClickListener{
        private ClickHandler viewModel;
        public ClickListener setViewModel(ClickHandler viewModel) {
            this.viewModel = viewModel;
            // Returning null for a null handler lets executeBindings pass the result straight to
            // setOnClickListener. The icons are then cleared instead of holding a listener whose
            // onClick would dereference null.
            return viewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {

            this.viewModel.onClick(arg0);
        }
    }
    /**
     * Shared listener, created on the first bind that has a non-null handler and reused
     * afterwards.
     */
    private  ClickListener mClickListener;
    // dirty flag
    private  long mDirtyFlags = -1L;
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 rather than OR-ing, since executeBindings tests only the 0x3 mask: a
                // pending 0x1 becomes 0x2 and the icons are still rewired.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial -1 set before
            // invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

}
