/*
 * Binds a four-tile layout to a single ClickHandler. It collects the views into a 14-slot array
 * and hands them to the base class. It then gives each tile an IndexedClickListener with a fixed
 * id, and those listeners call back into onItemClick. A dirtyFlags bitmask, read and cleared under
 * the object's lock, decides what executeBindings does. The constructor's invalidateAll sets bit
 * 0x2 so the four listeners are attached on the first pass. setListener sets bit 0x1, which only
 * marks the binding as pending, because onItemClick reads the current handler on every click.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;

public class ClassItemsBindingImpl extends ClassItemsBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIdsMap;

    // views
    @NonNull
    private final LinearLayout rootContainer;
    // variables
    private long dirtyFlags = -1L;

    // click listeners
    @Nullable
    private final View.OnClickListener clickListener1;
    @Nullable
    private final View.OnClickListener clickListener2;
    @Nullable
    private final View.OnClickListener clickListener3;
    @Nullable
    private final View.OnClickListener clickListener4;


    static {
        // This layout has no included layouts, so mapBindings gets null for them.
        includes = null;

        // Maps view ids to array slots 5 to 13. Slots 0 to 4 are not in the map; they hold the
        // root and four tile layouts, which mapBindings finds by their binding tags.
        viewIdsMap = new SparseIntArray();

        viewIdsMap.put(AppResources.IdRes2.management_tip_tv, 5);
        viewIdsMap.put(AppResources.IdRes2.check_layout_icon, 6);
        viewIdsMap.put(AppResources.IdRes2.check_layout_tv, 7);
        viewIdsMap.put(AppResources.IdRes2.ask_leave_layout_icon, 8);
        viewIdsMap.put(AppResources.IdRes2.ask_leave_layout_tv, 9);
        viewIdsMap.put(AppResources.IdRes2.schedule_layout_icon, 10);
        viewIdsMap.put(AppResources.IdRes2.schedule_layout_tv, 11);
        viewIdsMap.put(AppResources.IdRes2.epidemic_layout_icon, 12);
        viewIdsMap.put(AppResources.IdRes2.epidemic_layout_tv, 13);
    }


    public ClassItemsBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                 @NonNull View root) {

        // mapBindings walks the view tree under root and fills an array of 14 slots, one for each
        // index used in the static map and in the tag-based slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, includes, viewIdsMap));
    }


    private ClassItemsBindingImpl(DataBindingComponent bindingComponent,
                                  View root, Object[] bindings) {

        // Slots 1 to 4 are the four tile layouts and slots 6 to 13 are their icons and texts. Slot
        // 5 is passed as the itemFourText field.
        super(bindingComponent, root, 0,
                (RelativeLayout) bindings[2], (ImageView) bindings[8], (TextView) bindings[9],
                (RelativeLayout) bindings[1], (ImageView) bindings[6], (TextView) bindings[7],
                (RelativeLayout) bindings[4], (ImageView) bindings[12], (TextView) bindings[13],
                (TextView) bindings[5], (RelativeLayout) bindings[3], (ImageView) bindings[10],
                (TextView) bindings[11]);

        // Clears the binding tags that mapBindings used to locate these views, so the tags are not
        // mistaken for application data.
        this.itemOneLayout.setTag(null);
        this.itemTwoLayout.setTag(null);
        this.itemThreeLayout.setTag(null);
        // Slot 0 is the root LinearLayout, which this class keeps for itself.
        this.rootContainer = (LinearLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.itemFourLayout.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener1 = new IndexedClickListener(this, 1);
        // The ids 1 to 4 given here are the ids onItemClick switches on.
        this.clickListener2 = new IndexedClickListener(this, 2);
        this.clickListener3 = new IndexedClickListener(this, 3);
        this.clickListener4 = new IndexedClickListener(this, 4);
        // Sets dirtyFlags to 0x2 and requests the first binding pass, which attaches the click
        // listeners.
        invalidateAll();
    }


    @Override
    public final void onItemClick(int id, View view) {
        // Reads the field once, so the null check and the onClick call use the same reference even
        // if setListener runs in between.
        ClickHandler listener = this.listener;
        boolean handled;

        // Ids 1 to 4 all forward to the same handler with the clicked view, so the handler has to
        // tell tiles apart by the view. For example, a tap on itemOneLayout reaches
        // clickListener2, arrives here as id 2 and calls listener.onClick(itemOneLayout) when a
        // listener is set.
        switch (id) {
            case 1:
                // itemTwo
                handled = listener != null;
                break;
            case 2:
                // itemOne
                handled = listener != null;
                break;
            case 3:
                // itemFour
                handled = listener != null;
                break;
            case 4:
                // itemThree
                handled = listener != null;
                break;
            // Any other id is ignored.
            default:
                handled = false;
                break;
        }

        if (handled) {
            listener.onClick(view);
        }
    }


    /**
     * Sets the listener.
     *
     * @param listener the listener
     */
    @Override
    public void setListener(@Nullable ClickHandler listener) {
        this.listener = listener;
        // Sets bit 0x1 under the lock that executeBindings uses to read and clear the flags, so a
        // concurrent pass cannot lose the update.
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding registered for the clickHandler property.
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;
        synchronized (this) {
            // Copies the flags and resets them to 0 in one locked step. Changes made after the
            // copy stay set for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandler listener = this.listener;
        // Only a full invalidation sets 0x2. After setListener alone the flags are 0x1, this block
        // is skipped, and the listeners attached earlier remain in place.
        if ((dirtyFlags & 0x2L) != 0) {
            this.itemOneLayout.setOnClickListener(this.clickListener2);
            this.itemTwoLayout.setOnClickListener(this.clickListener1);
            this.itemThreeLayout.setOnClickListener(this.clickListener4);
            this.itemFourLayout.setOnClickListener(this.clickListener3);
        }
    }

    // Invalidates any pending data-binding updates, forcing them to execute.
    @Override
    public void invalidateAll() {

        synchronized (this) {
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    // Checks if pending updates are waiting execution.
    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            // Any set bit, including 0x1 from setListener, counts as pending.
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the clickHandler variable is accepted, and other ids return false. A value that is
        // not a ClickHandler throws ClassCastException, while null clears the listener.
        if (BR.clickHandler == variableId) {
            setListener((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields there are no observables to react to.
        return false;
    }
}
