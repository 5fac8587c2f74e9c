/*
 * Binds the "mine" layout's views into MineFragmentBinding's fields and forwards clicks on
 * thirteen of them to the viewModel handler. mapBindings fills 35 slots: 0 to 13 with views found
 * by binding tag, and 14 to 34 with views found by id through sViewsWithIds. The constructor hands
 * 33 of them to the superclass, keeps slots 0 and 9 as layoutTop and layoutBottom, and builds
 * listeners numbered 1 to 13. invalidateAll sets dirty bit 2, and the next executeBindings
 * attaches each listener to the view whose slot has the same number. onItemClick reads viewModel
 * when a click arrives, so setClickHandler needs no listener changes.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.BR;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;

/**
 * Implements ItemClickCallback so this binding can be the callback of each IndexedClickListener it
 * creates.
 */
public class MineFragmentBindingImpl extends MineFragmentBinding implements IndexedClickListener.ItemClickCallback {

    /**
     * This layout includes no other layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 14 to 34, one above the same ids in AltMineFragmentBindingImpl,
     * because slots 0 to 13 here hold fourteen tag-located views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.blank_dot, 14);
        sViewsWithIds.put(AppResources.IdRes2.txt_school_name, 15);
        sViewsWithIds.put(AppResources.IdRes2.txt_school_name_arrow, 16);
        sViewsWithIds.put(AppResources.IdRes2.about_mine_tip_tv, 17);
        sViewsWithIds.put(AppResources.IdRes2.my_class_layout_icon, 18);
        sViewsWithIds.put(AppResources.IdRes2.my_class_layout_tv, 19);
        sViewsWithIds.put(AppResources.IdRes2.my_classs_schedule_layout_icon, 20);
        sViewsWithIds.put(AppResources.IdRes2.my_classs_schedule_layout_tv, 21);
        sViewsWithIds.put(AppResources.IdRes2.my_space_layout_icon, 22);
        sViewsWithIds.put(AppResources.IdRes2.my_space_layout_tv, 23);
        sViewsWithIds.put(AppResources.IdRes2.setting_my_page_tip, 24);
        sViewsWithIds.put(AppResources.IdRes2.my_order_history_layout_icon, 25);
        sViewsWithIds.put(AppResources.IdRes2.my_order_history_layout_tv, 26);
        sViewsWithIds.put(AppResources.IdRes2.my_app_layout_icon, 27);
        sViewsWithIds.put(AppResources.IdRes2.my_app_layout_tv, 28);
        sViewsWithIds.put(AppResources.IdRes2.share_layout_icon, 29);
        sViewsWithIds.put(AppResources.IdRes2.share_layout_tv, 30);
        sViewsWithIds.put(AppResources.IdRes2.feedback_layout_icon, 31);
        sViewsWithIds.put(AppResources.IdRes2.feedback_layout_tv, 32);
        sViewsWithIds.put(AppResources.IdRes2.my_account_manager_layout_icon, 33);
        sViewsWithIds.put(AppResources.IdRes2.my_account_manager_layout_tv, 34);
    }

    /**
     * Bit 2 asks for every listener to be attached and bit 1 records a handler change. The
     * starting value of -1 has all bits set, but the constructor's invalidateAll replaces it with
     * 2.
     */
    private long mDirtyFlags = -1;
    /**
     * Kept in this class because MineFragmentBinding declares no field for slots 0 and 9.
     * layoutTop gets no listener, and layoutBottom gets listener 9.
     */
    @NonNull
    private final RelativeLayout layoutTop;
    @NonNull
    private final RelativeLayout layoutBottom;
    /**
     * Thirteen final listeners, created once in the constructor and re-attached by every full
     * rebind.
     */
    @Nullable
    private final View.OnClickListener mOnClickListener3;
    @Nullable
    private final View.OnClickListener mOnClickListener4;
    @Nullable
    private final View.OnClickListener mOnClickListener10;
    @Nullable
    private final View.OnClickListener mOnClickListener13;
    @Nullable
    private final View.OnClickListener mOnClickListener1;
    @Nullable
    private final View.OnClickListener mOnClickListener2;
    @Nullable
    private final View.OnClickListener mOnClickListener8;
    @Nullable
    private final View.OnClickListener mOnClickListener7;
    @Nullable
    private final View.OnClickListener mOnClickListener11;
    @Nullable
    private final View.OnClickListener mOnClickListener9;
    @Nullable
    private final View.OnClickListener mOnClickListener12;
    @Nullable
    private final View.OnClickListener mOnClickListener5;
    @Nullable
    private final View.OnClickListener mOnClickListener6;

    /**
     * Requests 35 slots, and the private constructor reads every index from 0 to 34.
     */
    public MineFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }

    /**
     * Unpacks slots in MineFragmentBinding's constructor order; for example, slot 17
     * (about_mine_tip_tv) becomes aboutMineTipTv and slot 1 becomes titleIcon. A view of an
     * unexpected type in any slot throws ClassCastException here.
     */
    private MineFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[17]
                , (View) bindings[14]
                , (RelativeLayout) bindings[11]
                , (ImageView) bindings[31]
                , (TextView) bindings[32]
                , (ImageView) bindings[1]
                , (RelativeLayout) bindings[12]
                , (ImageView) bindings[33]
                , (TextView) bindings[34]
                , (RelativeLayout) bindings[8]
                , (ImageView) bindings[27]
                , (TextView) bindings[28]
                , (RelativeLayout) bindings[4]
                , (ImageView) bindings[18]
                , (TextView) bindings[19]
                , (RelativeLayout) bindings[5]
                , (ImageView) bindings[20]
                , (TextView) bindings[21]
                , (RelativeLayout) bindings[7]
                , (ImageView) bindings[25]
                , (TextView) bindings[26]
                , (RelativeLayout) bindings[6]
                , (ImageView) bindings[22]
                , (TextView) bindings[23]
                , (ImageView) bindings[13]
                , (TextView) bindings[24]
                , (ImageView) bindings[2]
                , (RelativeLayout) bindings[10]
                , (ImageView) bindings[29]
                , (TextView) bindings[30]
                , (TextView) bindings[15]
                , (ImageView) bindings[16]
                , (TextView) bindings[3]
        );
        // Clears the tags of the fourteen tag-located views once mapBindings has used them;
        // setRootTag then attaches this binding to the root view.
        this.accountLayout.setTag(null);
        this.titleIcon.setTag(null);
        this.layoutTop = (RelativeLayout) bindings[0];
        this.layoutTop.setTag(null);
        this.layoutBottom = (RelativeLayout) bindings[9];
        this.layoutBottom.setTag(null);
        this.appLayout.setTag(null);
        this.classLayoutRoot.setTag(null);
        this.feedbackLayout.setTag(null);
        this.orderHistoryLayout.setTag(null);
        this.scheduleLayout.setTag(null);
        this.settingPageTip.setTag(null);
        this.shareLayout.setTag(null);
        this.shareLayoutIcon.setTag(null);
        this.spaceLayout.setTag(null);
        this.titleTv.setTag(null);
        setRootTag(root);
        // listeners
        mOnClickListener3 = new IndexedClickListener(this, 3);
        mOnClickListener4 = new IndexedClickListener(this, 4);
        mOnClickListener10 = new IndexedClickListener(this, 10);
        mOnClickListener13 = new IndexedClickListener(this, 13);
        mOnClickListener1 = new IndexedClickListener(this, 1);
        mOnClickListener2 = new IndexedClickListener(this, 2);
        mOnClickListener8 = new IndexedClickListener(this, 8);
        mOnClickListener7 = new IndexedClickListener(this, 7);
        mOnClickListener11 = new IndexedClickListener(this, 11);
        mOnClickListener9 = new IndexedClickListener(this, 9);
        mOnClickListener12 = new IndexedClickListener(this, 12);
        mOnClickListener5 = new IndexedClickListener(this, 5);
        mOnClickListener6 = new IndexedClickListener(this, 6);
        // Must follow the listener assignments, because the rebind it requests attaches those
        // fields.
        invalidateAll();
    }

    @Override
    public final void onItemClick(int id, View v) {
        ClickHandler vm;
        switch (id) {
            case 1:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 2:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 3:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 4:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 5:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 6:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 7:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 8:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 9:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 10:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 11:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 12:
                vm = viewModel;
                if (vm != null){
                    vm.onClick(v);
                }
                break;

            case 13:
                vm = viewModel;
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
    public void setClickHandler(@Nullable ClickHandler clickHandler) {
        this.viewModel = clickHandler;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so bits set by another thread during the view updates
        // wait for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickHandler Handler = viewModel;
        // After only setClickHandler the snapshot is 1, 1 & 2 is 0, and no listener is
        // re-attached; after invalidateAll it is 2 and all thirteen views get theirs.
        if ((dirtyFlags & 2) != 0) {
            this.accountLayout.setOnClickListener(mOnClickListener12);
            this.titleIcon.setOnClickListener(mOnClickListener1);
            this.layoutBottom.setOnClickListener(mOnClickListener9);
            this.appLayout.setOnClickListener(mOnClickListener8);
            this.classLayoutRoot.setOnClickListener(mOnClickListener4);
            this.feedbackLayout.setOnClickListener(mOnClickListener11);
            this.orderHistoryLayout.setOnClickListener(mOnClickListener7);
            this.scheduleLayout.setOnClickListener(mOnClickListener5);
            this.settingPageTip.setOnClickListener(mOnClickListener13);
            this.shareLayout.setOnClickListener(mOnClickListener10);
            this.shareLayoutIcon.setOnClickListener(mOnClickListener2);
            this.spaceLayout.setOnClickListener(mOnClickListener6);
            this.titleTv.setOnClickListener(mOnClickListener3);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.clickHandler == variableId) {
            setClickHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
