/*
 * Wires click listeners onto the views of the "mine" menu layout and sends every click to one
 * inherited handler. The public constructor has mapBindings fill a 34-slot array with the layout's
 * views. It passes all but two of them to the superclass and creates twelve IndexedClickListener
 * objects, numbered 1 to 12, with this binding as their callback. Dirty bits in mDirtyFlags,
 * guarded by this object's monitor, tell executeBindings what to do: bit 2, set by invalidateAll,
 * attaches the listeners, and bit 1, set by setHandler, only records that the handler changed.
 * Because onItemClick reads the handler field when a click arrives, a new handler takes effect
 * without re-attaching any listener.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.BR;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;

/**
 * Implements ItemClickCallback so this binding can be passed as the callback to each
 * IndexedClickListener it constructs.
 */
public class AltMineFragmentBindingImpl extends MenuLayoutBinding implements IndexedClickListener.ItemClickCallback {

    /**
     * This layout includes no other layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to bindings slots 13 to 33, leaving slots 0 to 12 for views that
     * mapBindings finds by their binding tag. MineFragmentBindingImpl maps the same ids one slot
     * higher because its layout has fourteen tag-located views instead of thirteen.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.blank_dot, 13);
        sViewsWithIds.put(AppResources.IdRes2.txt_school_name, 14);
        sViewsWithIds.put(AppResources.IdRes2.txt_school_name_arrow, 15);
        sViewsWithIds.put(AppResources.IdRes2.about_mine_tip_tv, 16);
        sViewsWithIds.put(AppResources.IdRes2.my_class_layout_icon, 17);
        sViewsWithIds.put(AppResources.IdRes2.my_class_layout_tv, 18);
        sViewsWithIds.put(AppResources.IdRes2.my_classs_schedule_layout_icon, 19);
        sViewsWithIds.put(AppResources.IdRes2.my_classs_schedule_layout_tv, 20);
        sViewsWithIds.put(AppResources.IdRes2.my_space_layout_icon, 21);
        sViewsWithIds.put(AppResources.IdRes2.my_space_layout_tv, 22);
        sViewsWithIds.put(AppResources.IdRes2.setting_my_page_tip, 23);
        sViewsWithIds.put(AppResources.IdRes2.my_order_history_layout_icon, 24);
        sViewsWithIds.put(AppResources.IdRes2.my_order_history_layout_tv, 25);
        sViewsWithIds.put(AppResources.IdRes2.my_app_layout_icon, 26);
        sViewsWithIds.put(AppResources.IdRes2.my_app_layout_tv, 27);
        sViewsWithIds.put(AppResources.IdRes2.share_layout_icon, 28);
        sViewsWithIds.put(AppResources.IdRes2.share_layout_tv, 29);
        sViewsWithIds.put(AppResources.IdRes2.feedback_layout_icon, 30);
        sViewsWithIds.put(AppResources.IdRes2.feedback_layout_tv, 31);
        sViewsWithIds.put(AppResources.IdRes2.my_account_manager_layout_icon, 32);
        sViewsWithIds.put(AppResources.IdRes2.my_account_manager_layout_tv, 33);
    }

    /**
     * Bit field of pending work: 2 means every listener must be attached and 1 means the handler
     * changed. It starts with all bits set, but the constructor's invalidateAll replaces that with
     * 2 before any binding pass runs.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final RelativeLayout layoutContainer;
    /**
     * These are final and built once in the constructor, so every full rebind re-attaches the same
     * twelve listener objects.
     */
    @Nullable
    private final View.OnClickListener mOnClickListener5;
    @Nullable
    private final View.OnClickListener mOnClickListener9;
    @Nullable
    private final View.OnClickListener mOnClickListener6;
    @Nullable
    private final View.OnClickListener mOnClickListener10;
    @Nullable
    private final View.OnClickListener mOnClickListener3;
    @Nullable
    private final View.OnClickListener mOnClickListener7;
    @Nullable
    private final View.OnClickListener mOnClickListener4;
    @Nullable
    private final View.OnClickListener mOnClickListener8;
    @Nullable
    private final View.OnClickListener mOnClickListener1;
    @Nullable
    private final View.OnClickListener mOnClickListener2;
    @Nullable
    private final View.OnClickListener mOnClickListener11;
    @Nullable
    private final View.OnClickListener mOnClickListener12;

    /**
     * mapBindings walks the root view and returns slots 0 through 33, and the private constructor
     * reads every one of them.
     */
    public AltMineFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }

    /**
     * Casts each slot to the view type the superclass constructor expects at that position; a
     * layout with a different view type in a slot fails here with ClassCastException. A
     * localFieldCount of 0 matches onFieldChange, which never reports a change.
     */
    private AltMineFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[16]
                , (View) bindings[13]
                , (RelativeLayout) bindings[11]
                , (ImageView) bindings[30]
                , (TextView) bindings[31]
                , (ImageView) bindings[1]
                , (RelativeLayout) bindings[12]
                , (ImageView) bindings[32]
                , (TextView) bindings[33]
                , (RelativeLayout) bindings[8]
                , (ImageView) bindings[26]
                , (TextView) bindings[27]
                , (RelativeLayout) bindings[4]
                , (ImageView) bindings[17]
                , (TextView) bindings[18]
                , (RelativeLayout) bindings[5]
                , (ImageView) bindings[19]
                , (TextView) bindings[20]
                , (RelativeLayout) bindings[7]
                , (ImageView) bindings[24]
                , (TextView) bindings[25]
                , (RelativeLayout) bindings[6]
                , (ImageView) bindings[21]
                , (TextView) bindings[22]
                , (TextView) bindings[23]
                , (ImageView) bindings[2]
                , (RelativeLayout) bindings[10]
                , (ImageView) bindings[28]
                , (TextView) bindings[29]
                , (TextView) bindings[14]
                , (ImageView) bindings[15]
                , (TextView) bindings[3]
        );
        // Clears the binding tags that mapBindings used to find the thirteen tag-located views;
        // setRootTag then attaches this binding to the root view.
        this.zhaotongManageLayout.setTag(null);
        this.managementIcon.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.layoutContainer = (RelativeLayout) bindings[9];
        this.layoutContainer.setTag(null);
        this.checkLayout.setTag(null);
        this.askLeaveLayout.setTag(null);
        this.scheduleLayout.setTag(null);
        this.rescheduleLayout.setTag(null);
        this.checkNameLayout.setTag(null);
        this.inspectionLayout.setTag(null);
        this.epidemicLayoutIcon.setTag(null);
        this.epidemicLayout.setTag(null);
        this.zhaotongTip.setTag(null);
        setRootTag(root);
        // listeners
        mOnClickListener5 = new IndexedClickListener(this, 5);
        mOnClickListener9 = new IndexedClickListener(this, 9);
        mOnClickListener6 = new IndexedClickListener(this, 6);
        mOnClickListener10 = new IndexedClickListener(this, 10);
        mOnClickListener3 = new IndexedClickListener(this, 3);
        mOnClickListener7 = new IndexedClickListener(this, 7);
        mOnClickListener4 = new IndexedClickListener(this, 4);
        mOnClickListener8 = new IndexedClickListener(this, 8);
        mOnClickListener1 = new IndexedClickListener(this, 1);
        mOnClickListener2 = new IndexedClickListener(this, 2);
        mOnClickListener11 = new IndexedClickListener(this , 11);
        mOnClickListener12 = new IndexedClickListener(this, 12);
        // Must come after the listener assignments, because the rebind it requests attaches those
        // fields to the views.
        invalidateAll();
    }

    @Override
    public final void onItemClick(int id, View v) {
        ClickHandler vm;
        switch (id) {
            case 1:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 2:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 3:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 4:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 5:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 6:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 7:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 8:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 9:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 10:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 11:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 12:
                vm = handler;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setHandler(@Nullable ClickHandler Handler) {
        this.handler = Handler;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags in one locked step means a bit set by another thread
        // during the view updates survives for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickHandler Handler = handler;
        // Only bit 2 attaches listeners. For example, after only setHandler the snapshot is 1, 1 &
        // 2 is 0, and no view is touched; after invalidateAll the snapshot is 2 and all twelve
        // views get their listeners.
        if ((dirtyFlags & 2) != 0) {
            this.zhaotongManageLayout.setOnClickListener(mOnClickListener11);
            this.managementIcon.setOnClickListener(mOnClickListener1);
            this.layoutContainer.setOnClickListener(mOnClickListener9);
            this.checkLayout.setOnClickListener(mOnClickListener12);
            this.askLeaveLayout.setOnClickListener(mOnClickListener8);
            this.scheduleLayout.setOnClickListener(mOnClickListener4);
            this.rescheduleLayout.setOnClickListener(mOnClickListener5);
            this.checkNameLayout.setOnClickListener(mOnClickListener7);
            this.inspectionLayout.setOnClickListener(mOnClickListener6);
            this.epidemicLayoutIcon.setOnClickListener(mOnClickListener2);
            this.epidemicLayout.setOnClickListener(mOnClickListener10);
            this.zhaotongTip.setOnClickListener(mOnClickListener3);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.clickHandler == variableId) {
            setHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
