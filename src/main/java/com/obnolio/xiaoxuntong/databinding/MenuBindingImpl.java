/*
 * Concrete binding for a menu layout of eight tappable rows: five are exposed through
 * ParentItemsBinding and three are held privately, and all forward taps to the inherited listener.
 * The constructor fills a 20-slot array with mapBindings, passes sixteen of the slots to
 * ParentItemsBinding in positional order, keeps the root and slots 6–8 itself, and clears the
 * lookup tags. Each row gets an IndexedClickListener numbered 1 to 8 that calls back into
 * onItemClick, which reads listener at tap time. setListener only marks a variable change, while
 * invalidateAll triggers the executeBindings pass that attaches the listeners.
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
 * ParentItemsBinding supplies the itemOne to itemFive layouts and the listener field used below.
 * This class implements ItemClickCallback to receive the row taps.
 */
public class MenuBindingImpl extends ParentItemsBinding  implements ItemClickCallback{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static
    {
        // Slots 9–19 are filled by resource id. Slots 0–8 hold the root and the row layouts, which
        // are located through their tags.
        sViewsWithIds.put(AppResources.IdRes2.management_tip_tv,9);
        sViewsWithIds.put(AppResources.IdRes2.check_layout_icon,10);
        sViewsWithIds.put(AppResources.IdRes2.check_layout_tv,11);
        sViewsWithIds.put(AppResources.IdRes2.ask_leave_layout_icon,12);
        sViewsWithIds.put(AppResources.IdRes2.ask_leave_layout_tv,13);
        sViewsWithIds.put(AppResources.IdRes2.schedule_layout_icon,14);
        sViewsWithIds.put(AppResources.IdRes2.schedule_layout_tv,15);
        sViewsWithIds.put(AppResources.IdRes2.epidemic_layout_icon,16);
        sViewsWithIds.put(AppResources.IdRes2.epidemic_layout_tv,17);
        sViewsWithIds.put(AppResources.IdRes2.zhaotong_favo_class_icon,18);
        sViewsWithIds.put(AppResources.IdRes2.zhaotong_favo_class_tv,19);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * This and the next two fields are rows kept only in this class, taken from bindings slots 6,
     * 7 and 8. Code outside the class can reach them only through the view tree.
     */
    @NonNull
    private final RelativeLayout itemOneLayout2;
    @NonNull
    private final RelativeLayout itemTwoLayout2;
    @NonNull
    private final RelativeLayout itemThreeLayout2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Callbacks 6–8 go to the private rows. Callbacks 1–5 go to the inherited layouts, in the
     * pairing set in executeBindings.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * The 20 slots cover indices 0–19; the highest is the id-mapped label in slot 19.
     */
    public MenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    /**
     * The ParentItemsBinding constructor takes views by position, so these casts must follow its
     * parameter list. A wrong order still compiles wherever neighbouring types match. Passing 0 as
     * localFieldCount means no observable fields are tracked.
     */
    private MenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[2]
            , (ImageView) bindings[12]
            , (TextView) bindings[13]
            , (RelativeLayout) bindings[1]
            , (ImageView) bindings[10]
            , (TextView) bindings[11]
            , (RelativeLayout) bindings[4]
            , (ImageView) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[9]
            , (RelativeLayout) bindings[3]
            , (ImageView) bindings[14]
            , (TextView) bindings[15]
            , (ImageView) bindings[18]
            , (RelativeLayout) bindings[5]
            , (TextView) bindings[19]
            );
        // These layouts are inherited fields already set by the super call, so their tags can be
        // cleared before the private fields below are assigned.
        this.itemOneLayout.setTag(null);
        this.itemTwoLayout.setTag(null);
        this.itemThreeLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Each private layout is captured from its slot and its tag is then cleared, freeing
        // getTag for other use.
        this.itemOneLayout2 = (RelativeLayout) bindings[6];
        this.itemOneLayout2.setTag(null);
        this.itemTwoLayout2 = (RelativeLayout) bindings[7];
        this.itemTwoLayout2.setTag(null);
        this.itemThreeLayout2 = (RelativeLayout) bindings[8];
        this.itemThreeLayout2.setTag(null);
        this.itemFourLayout.setTag(null);
        this.itemFiveLayout.setTag(null);
        // Records this binding on the root view, so the data binding library can find it from that
        // view later.
        setRootTag(root);
        // listeners
        mCallback5 = new IndexedClickListener(this, 5);
        mCallback6 = new IndexedClickListener(this, 6);
        mCallback4 = new IndexedClickListener(this, 4);
        mCallback7 = new IndexedClickListener(this, 7);
        mCallback1 = new IndexedClickListener(this, 1);
        mCallback8 = new IndexedClickListener(this, 8);
        mCallback3 = new IndexedClickListener(this, 3);
        mCallback2 = new IndexedClickListener(this, 2);
        // Sets the full-rebind bit and requests a pass. No row has a listener until
        // executeBindings runs.
        invalidateAll();
    }


    // Listener Stub Implementations
    @Override
    public final void onItemClick(int index, android.view.View view){
        // Every case does the same thing, so the index only identifies which row was tapped.
        // Indices outside 1–8 match no case and do nothing.
        switch(index) {
            case 5: {
                // Reading the field once into a local keeps the null check and the call on the
                // same reference even if setListener runs in between.
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                // With no listener set, the tap is silently ignored.
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
            case 6: {
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
            case 4: {
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
            case 7: {
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
            case 1: {
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
            case 8: {
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
            case 3: {
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
            case 2: {
                ClickHandler listener = this.listener;
                boolean listenerNotNull = (listener) != (null) ? true : false;
                if (listenerNotNull) {
                    listener.onClick(view);
                }
                break;
            }
        }
    }
    // Setters
    @Override
    public void setListener(@Nullable ClickHandler listener) {
        // Marks only bit 0x1, which executeBindings does not act on. The new listener takes effect
        // because onItemClick reads the field at tap time, not because anything is reattached.
        this.listener = listener;
        // The flag update is locked because executeBindings reads and clears mDirtyFlags under the
        // same monitor.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Fires the clickHandler id, the same id that setVariable maps to setListener, even though
        // the field is named listener.
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still owed, including the all-ones value the field
            // starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment replaces a pending 0x1 bit. That drops nothing, since 0x1 alone
            // causes no work in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }


    @Override
    protected void executeBindings(){
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and the clear happen together under the lock, so a flag set afterwards
            // is kept for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ClickHandler listener = this.listener;
        // Listeners are attached only when 0x2 is set, as after invalidateAll. A dirty value of
        // just 0x1, from setListener, skips the block.
        if ((dirtyFlags & 0x2L) != 0) {
            // The inherited layouts get callbacks 1–5 and the private ones 6–8. This pairing fixes
            // which index onItemClick receives for each row, though every index is handled the
            // same way.
            this.itemOneLayout.setOnClickListener(mCallback2);
            this.itemTwoLayout.setOnClickListener(mCallback1);
            this.itemThreeLayout.setOnClickListener(mCallback4);
            this.itemOneLayout2.setOnClickListener(mCallback6);
            this.itemTwoLayout2.setOnClickListener(mCallback7);
            this.itemThreeLayout2.setOnClickListener(mCallback8);
            this.itemFourLayout.setOnClickListener(mCallback3);
            this.itemFiveLayout.setOnClickListener(mCallback5);
        }
    }
    // dirty flags: 0x1L variable changed, 0x2L full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false so the caller knows it was not consumed. A value that is not
        // a ClickHandler fails the cast with ClassCastException.
        if (BR.clickHandler == variableId) {
            setListener((ClickHandler) variable);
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
