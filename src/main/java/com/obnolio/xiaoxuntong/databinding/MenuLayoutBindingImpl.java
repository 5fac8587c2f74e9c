/*
 * Binds a menu layout whose twelve clickable containers all forward taps to one click handler. The
 * constructor fills a 32-slot array from the view-id table and the layout's tags. It passes most
 * of the views up to the base class, keeps the root and three item containers locally, and builds
 * one indexed listener per container. The first binding pass, triggered by invalidateAll, attaches
 * those listeners. Each tap then arrives at onItemClick with its listener's index and goes to
 * whatever handler is current at that moment.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;

public class MenuLayoutBindingImpl extends AbstractExtendedMenuBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Covers slots 13 to 31, the icons, the labels and the management tip text; for example
     * R.id.check_layout_icon maps to slot 16. Slots 0 to 12 are not listed, so those views are
     * found through their layout tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.management_tip_tv, 13);
        sViewsWithIds.put(R.id.zhaotong_manage_layout_icon, 14);
        sViewsWithIds.put(R.id.zhaotong_manage_layout_tv, 15);
        sViewsWithIds.put(R.id.check_layout_icon, 16);
        sViewsWithIds.put(R.id.check_layout_tv, 17);
        sViewsWithIds.put(R.id.ask_leave_layout_icon, 18);
        sViewsWithIds.put(R.id.ask_leave_layout_tv, 19);
        sViewsWithIds.put(R.id.schedule_layout_icon, 20);
        sViewsWithIds.put(R.id.schedule_layout_tv, 21);
        sViewsWithIds.put(R.id.reschedule_layout_icon, 22);
        sViewsWithIds.put(R.id.reschedule_layout_tv, 23);
        sViewsWithIds.put(R.id.check_name_layout_icon, 24);
        sViewsWithIds.put(R.id.check_name_layout_tv, 25);
        sViewsWithIds.put(R.id.inspection_layout_icon, 26);
        sViewsWithIds.put(R.id.inspection_layout_tv, 27);
        sViewsWithIds.put(R.id.epidemic_layout_icon, 28);
        sViewsWithIds.put(R.id.epidemic_layout_tv, 29);
        sViewsWithIds.put(R.id.zhaotong_favo_class_icon, 30);
        sViewsWithIds.put(R.id.zhaotong_favo_class_tv, 31);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * These three containers are held only in this class. They come from slots 10 to 12 and are
     * the targets of listeners 10 to 12.
     */
    @NonNull
    private final android.widget.RelativeLayout itemLayoutOne;
    @NonNull
    private final android.widget.RelativeLayout itemLayoutTwo;
    @NonNull
    private final android.widget.RelativeLayout itemLayoutThree;
    /**
     * There is one listener per clickable container, each named by the index it reports. The
     * fields are declared out of numeric order, but only the number passed to each listener
     * matters.
     */
    @Nullable
    private final android.view.View.OnClickListener listener12;
    @Nullable
    private final android.view.View.OnClickListener listener6;
    @Nullable
    private final android.view.View.OnClickListener listener10;
    @Nullable
    private final android.view.View.OnClickListener listener5;
    @Nullable
    private final android.view.View.OnClickListener listener11;
    @Nullable
    private final android.view.View.OnClickListener listener4;
    @Nullable
    private final android.view.View.OnClickListener listener8;
    @Nullable
    private final android.view.View.OnClickListener listener3;
    @Nullable
    private final android.view.View.OnClickListener listener9;
    @Nullable
    private final android.view.View.OnClickListener listener2;
    @Nullable
    private final android.view.View.OnClickListener listener1;
    @Nullable
    private final android.view.View.OnClickListener listener7;
    /**
     * Bit 0x2 requests a full pass that attaches the listeners, and bit 0x1 marks a new handler.
     * The initial -1 is overwritten by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;

    public MenuLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 32 slots hold indices 0 through 31, the highest index used by the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }

    private MenuLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the base constructor's parameter order exactly. A slot holding a
        // different view type would throw ClassCastException here.
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.ImageView) bindings[18]
                , (android.widget.TextView) bindings[19]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.TextView) bindings[17]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.ImageView) bindings[24]
                , (android.widget.TextView) bindings[25]
                , (android.widget.RelativeLayout) bindings[8]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.TextView) bindings[29]
                , (android.widget.RelativeLayout) bindings[7]
                , (android.widget.ImageView) bindings[26]
                , (android.widget.TextView) bindings[27]
                , (android.widget.TextView) bindings[13]
                , (android.widget.RelativeLayout) bindings[5]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.TextView) bindings[23]
                , (android.widget.RelativeLayout) bindings[4]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.TextView) bindings[21]
                , (android.widget.ImageView) bindings[30]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.TextView) bindings[31]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.TextView) bindings[15]
        );
        // The tags on the views found by tag are cleared once they have been mapped, and
        // setRootTag below records this binding on the root view.
        this.askLeaveLayout.setTag(null);
        this.checkLayout.setTag(null);
        this.checkNameLayout.setTag(null);
        this.epidemicLayout.setTag(null);
        this.inspectionLayout.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.itemLayoutOne = (android.widget.RelativeLayout) bindings[10];
        this.itemLayoutOne.setTag(null);
        this.itemLayoutTwo = (android.widget.RelativeLayout) bindings[11];
        this.itemLayoutTwo.setTag(null);
        this.itemLayoutThree = (android.widget.RelativeLayout) bindings[12];
        this.itemLayoutThree.setTag(null);
        this.rescheduleLayout.setTag(null);
        this.scheduleLayout.setTag(null);
        this.zhaotongLayout.setTag(null);
        this.extraLayout.setTag(null);
        setRootTag(root);
        // listeners
        listener12 = new IndexedClickListener(this, 12);
        listener6 = new IndexedClickListener(this, 6);
        listener10 = new IndexedClickListener(this, 10);
        listener5 = new IndexedClickListener(this, 5);
        listener11 = new IndexedClickListener(this, 11);
        listener4 = new IndexedClickListener(this, 4);
        listener8 = new IndexedClickListener(this, 8);
        listener3 = new IndexedClickListener(this, 3);
        listener9 = new IndexedClickListener(this, 9);
        listener2 = new IndexedClickListener(this, 2);
        listener1 = new IndexedClickListener(this, 1);
        listener7 = new IndexedClickListener(this, 7);
        // Schedules the first pass, which is when the listeners get attached; until then taps on
        // the containers reach none of this code.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a setItem call arriving mid-pass
            // sets a new bit for the next pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickHandler item = this.item;

        // click listeners are attached only on a full invalidation
        if ((dirtyFlags & 0x2L) != 0) {
            // Listener numbers pair with containers as follows: 1 extraLayout, 2 checkLayout, 3
            // askLeaveLayout, 4 scheduleLayout, 5 rescheduleLayout, 6 checkNameLayout, 7
            // inspectionLayout, 8 epidemicLayout, 9 zhaotongLayout, and 10 to 12 the three item
            // layouts. A handler change alone (bit 0x1) skips this block, which is enough because
            // onItemClick reads the handler on every tap.
            this.askLeaveLayout.setOnClickListener(listener3);
            this.checkLayout.setOnClickListener(listener2);
            this.checkNameLayout.setOnClickListener(listener6);
            this.epidemicLayout.setOnClickListener(listener8);
            this.inspectionLayout.setOnClickListener(listener7);
            this.itemLayoutOne.setOnClickListener(listener10);
            this.itemLayoutTwo.setOnClickListener(listener11);
            this.itemLayoutThree.setOnClickListener(listener12);
            this.rescheduleLayout.setOnClickListener(listener5);
            this.scheduleLayout.setOnClickListener(listener4);
            this.zhaotongLayout.setOnClickListener(listener9);
            this.extraLayout.setOnClickListener(listener1);
        }
    }

    // callback impls
    @Override
    public final void onItemClick(int sourceId, android.view.View callbackArg_0) {
        // Every case from 1 to 12 does the same thing, so the number only tells which listener
        // fired. The handler receives the tapped view, not the number. Any other number falls to
        // default and is ignored.
        switch (sourceId) {
            case 1: {
                // The field is read into a local once, so the null check and the call use the same
                // value even if setItem runs on another thread in between.
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 5: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 6: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 7: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 8: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 9: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 10: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 11: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            case 12: {
                ClickHandler item = this.item;
                if (item != null) {
                    item.onClick(callbackArg_0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setItem(@Nullable ClickHandler Item) {
        this.item = Item;
        synchronized (this) {
            // Marks only the handler bit, and no listener is reattached, since the listeners look
            // up the handler when tapped.
            mDirtyFlags |= 0x1L;
        }
        // Observers are told that the variable behind BR.clickHandler changed before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The BR.clickHandler id feeds setItem here. Any other id returns false, so the caller
        // knows the variable is not part of this layout.
        if (BR.clickHandler == variableId) {
            setItem((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind here.
        return false;
    }
}
