/*
 * Concrete binding for a menu layout with eight tappable rows, each forwarding its tap to one
 * shared ClickHandler. The constructor asks mapBindings to fill a 26-slot array: slots 9–25 come
 * from the static id table and slots 0–8 from tagged views. It then hands the views to
 * AbstractMenuBinding and clears their tags. One IndexedClickListener per row carries this binding
 * and a number from 1 to 8, and invalidateAll schedules the first executeBindings pass, which
 * attaches those listeners. A tap returns through onItemClick, which reads the current handler at
 * that moment, so swapping the handler needs no reattachment.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.click.IndexedClickListener.ItemClickCallback;

/**
 * Implements ItemClickCallback so that the listeners built in the constructor call back into
 * onItemClick with their index.
 */
public class ExtendedMenuBindingImpl extends AbstractMenuBinding implements ItemClickCallback{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view resource ids to slots in the bindings array. The views found this way get no
     * listener here and are exposed only through the base class fields.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static
    {
        // Numbering starts at 9 because slots 0 through 8 hold the root LinearLayout and the eight
        // row layouts, which are located by their tags rather than by id.
        sViewsWithIds.put(AppResources.IdRes2.management_tip_tv,9);
        sViewsWithIds.put(AppResources.IdRes2.check_layout_icon,10);
        sViewsWithIds.put(AppResources.IdRes2.check_layout_tv,11);
        sViewsWithIds.put(AppResources.IdRes2.ask_leave_layout_icon,12);
        sViewsWithIds.put(AppResources.IdRes2.ask_leave_layout_tv,13);
        sViewsWithIds.put(AppResources.IdRes2.schedule_layout_icon,14);
        sViewsWithIds.put(AppResources.IdRes2.schedule_layout_tv,15);
        sViewsWithIds.put(AppResources.IdRes2.reschedule_layout_icon,16);
        sViewsWithIds.put(AppResources.IdRes2.reschedule_layout_tv,17);
        sViewsWithIds.put(AppResources.IdRes2.check_name_layout_icon,18);
        sViewsWithIds.put(AppResources.IdRes2.check_name_layout_tv,19);
        sViewsWithIds.put(AppResources.IdRes2.inspection_layout_icon,20);
        sViewsWithIds.put(AppResources.IdRes2.inspection_layout_tv,21);
        sViewsWithIds.put(AppResources.IdRes2.epidemic_layout_icon,22);
        sViewsWithIds.put(AppResources.IdRes2.epidemic_layout_tv,23);
        sViewsWithIds.put(AppResources.IdRes2.zhaotong_favo_class_icon,24);
        sViewsWithIds.put(AppResources.IdRes2.zhaotong_favo_class_tv,25);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    /**
     * Each callback's number equals the bindings slot of the row it is attached to. For example,
     * mCallback3 goes on scheduleLayout, which came from bindings[3].
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    /**
     * mapBindings walks root once and returns the array of views. The size of 26 must exceed the
     * highest slot used, which is 25.
     */
    public ExtendedMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    /**
     * The order of slots to parameters must match the AbstractMenuBinding constructor exactly, so
     * a layout change that renumbers slots has to be mirrored here. The 0 passed as
     * localFieldCount means no observable fields are tracked, which matches onFieldChange
     * returning false.
     */
    private ExtendedMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[2]
            , (ImageView) bindings[12]
            , (TextView) bindings[13]
            , (RelativeLayout) bindings[1]
            , (ImageView) bindings[10]
            , (TextView) bindings[11]
            , (RelativeLayout) bindings[5]
            , (ImageView) bindings[18]
            , (TextView) bindings[19]
            , (RelativeLayout) bindings[7]
            , (ImageView) bindings[22]
            , (TextView) bindings[23]
            , (RelativeLayout) bindings[6]
            , (ImageView) bindings[20]
            , (TextView) bindings[21]
            , (TextView) bindings[9]
            , (RelativeLayout) bindings[4]
            , (ImageView) bindings[16]
            , (TextView) bindings[17]
            , (RelativeLayout) bindings[3]
            , (ImageView) bindings[14]
            , (TextView) bindings[15]
            , (ImageView) bindings[24]
            , (RelativeLayout) bindings[8]
            , (TextView) bindings[25]
            );
        // Clearing the tags that mapBindings used to find these views frees getTag for other uses
        // once the references are held.
        this.askLeaveLayout.setTag(null);
        this.checkLayout.setTag(null);
        this.checkNameLayout.setTag(null);
        this.epidemicLayout.setTag(null);
        this.inspectionLayout.setTag(null);
        // The root layout is kept only in this class; the base class has no field for it.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rescheduleLayout.setTag(null);
        this.scheduleLayout.setTag(null);
        this.zhaotongLayout.setTag(null);
        // setRootTag records this binding on the root view, so the data binding library can later
        // find the binding from that view.
        setRootTag(root);
        // listeners
        mCallback8 = new IndexedClickListener(this, 8);
        mCallback3 = new IndexedClickListener(this, 3);
        mCallback6 = new IndexedClickListener(this, 6);
        mCallback7 = new IndexedClickListener(this, 7);
        mCallback1 = new IndexedClickListener(this, 1);
        mCallback4 = new IndexedClickListener(this, 4);
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback5 = new IndexedClickListener(this, 5);
        // Replaces the all-ones initial flags with the full-rebind bit and requests a rebind.
        // Until executeBindings runs, no row has a click listener.
        invalidateAll();
    }


    // Listener Stub Implementations
    @Override
    public final void onItemClick(int index, android.view.View view){
        // All eight cases do the same thing, so the index only tells which row was tapped. Any
        // other index matches no case and is ignored.
        switch(index) {
            case 8: {
                // The field is read once into a local, so the null check and the call use the same
                // reference even if setItem runs in between.
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                // When no handler is set, the tap is dropped without any effect.
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
            case 3: {
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
            case 6: {
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
            case 7: {
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
            case 1: {
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
            case 4: {
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
            case 2: {
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
            case 5: {
                ClickHandler item = this.item;
                boolean itemNotNull = (item) != (null) ? true : false;
                if (itemNotNull) {
                    item.onClick(view);
                }
                break;
            }
        }
    }
    // Setters
    @Override
    public void setItem(@Nullable ClickHandler item) {
        // Sets only bit 0x1, and executeBindings acts only on 0x2. A new handler therefore
        // reattaches nothing; it takes effect because onItemClick reads item at tap time.
        this.item = item;
        // mDirtyFlags is changed under this object's monitor because executeBindings reads and
        // clears it under the same lock.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers under the clickHandler id, the same id that setVariable accepts.
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment rather than OR replaces any pending 0x1 bit. Nothing is lost,
            // because 0x1 triggers no work in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }


    @Override
    protected void executeBindings(){
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing happen in one locked step, so a flag raised after this point
            // survives for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickHandler item = this.item;
        // Listeners are attached only on a full rebind. For example, invalidateAll leaves the
        // flags at 0x2 and this block runs; a later setItem leaves only 0x1 and the block is
        // skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            // Each row gets the callback whose number equals its bindings slot: checkLayout (slot
            // 1) gets mCallback1, and zhaotongLayout (slot 8) gets mCallback8.
            this.askLeaveLayout.setOnClickListener(mCallback2);
            this.checkLayout.setOnClickListener(mCallback1);
            this.checkNameLayout.setOnClickListener(mCallback5);
            this.epidemicLayout.setOnClickListener(mCallback7);
            this.inspectionLayout.setOnClickListener(mCallback6);
            this.rescheduleLayout.setOnClickListener(mCallback4);
            this.scheduleLayout.setOnClickListener(mCallback3);
            this.zhaotongLayout.setOnClickListener(mCallback8);
        }
    }
    // dirty flags: 0x1L variable changed, 0x2L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any other id, so the caller knows this binding does not take that
        // variable. A value that is not a ClickHandler fails the cast with ClassCastException.
        if (BR.clickHandler == variableId) {
            setItem((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (localFieldCount is 0), so this returns false for
        // any input.
        return false;
    }
}
