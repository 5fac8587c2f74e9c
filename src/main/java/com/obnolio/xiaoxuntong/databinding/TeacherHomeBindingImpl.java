/*
 * Binds a teacher home screen of seventeen clickable views and two included layouts to one
 * ClickHandler held by the ManageParentBinding base class. The constructor maps 51 view slots,
 * passes them to the superclass, clears the binding tags and gives each view an
 * IndexedClickListener with a fixed id that routes back through onItemClick. A dirtyFlags bitmask
 * drives executeBindings. Bit 0x8, from invalidateAll, attaches every click listener and pushes
 * the handler into both included bindings. Bit 0x4, from setHandler, only pushes the handler. Each
 * pass ends by running the included bindings' pending work, and invalidation and pending checks
 * are also passed down to them.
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
import com.obnolio.xiaoxuntong.widget.TopBar;

public class TeacherHomeBindingImpl extends ManageParentBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewIdsMap;

    // views
    @NonNull
    private final RelativeLayout mainContainer;
    @NonNull
    private final LinearLayout scrollContainer;
    @NonNull
    private final RelativeLayout classCircleContainer;
    @NonNull
    private final RelativeLayout schoolCircleContainer;
    // variables
    private long dirtyFlags = -1L;

    // click listeners
    @Nullable
    private final View.OnClickListener tileClickListener1;
    @Nullable
    private final View.OnClickListener tileClickListener2;
    @Nullable
    private final View.OnClickListener tileClickListener3;
    @Nullable
    private final View.OnClickListener tileClickListener4;
    @Nullable
    private final View.OnClickListener tileClickListener5;
    @Nullable
    private final View.OnClickListener tileClickListener6;
    @Nullable
    private final View.OnClickListener tileClickListener7;
    @Nullable
    private final View.OnClickListener tileClickListener8;
    @Nullable
    private final View.OnClickListener tileClickListener9;
    @Nullable
    private final View.OnClickListener tileClickListener10;
    @Nullable
    private final View.OnClickListener tileClickListener11;
    @Nullable
    private final View.OnClickListener tileClickListener12;
    @Nullable
    private final View.OnClickListener tileClickListener13;
    @Nullable
    private final View.OnClickListener tileClickListener14;
    @Nullable
    private final View.OnClickListener tileClickListener15;
    @Nullable
    private final View.OnClickListener tileClickListener16;
    @Nullable
    private final View.OnClickListener tileClickListener17;


    static {
        // Allocates include metadata for all 51 slots. The view in slot 1, the scroll container,
        // holds two included layouts whose bindings are stored in slots 19 and 20, one for each
        // layout resource listed.
        includes = new ViewDataBinding.IncludedLayouts(51);
        includes.setIncludes(1,
                new String[]{
                        "new_ui_apps_manage_teacher_normal_layout",
                        "new_ui_apps_manage_teacher_zhaotong_layout"},
                new int[]{
                        19,
                        20},
                new int[]{
                        AppResources.LayoutRes.new_ui_apps_manage_teacher_normal_layout,
                        AppResources.LayoutRes.new_ui_apps_manage_teacher_zhaotong_layout
                });

        // Maps thirty view ids to slots 21 to 50. Slots 0 to 18 are not in the map: mapBindings
        // finds those views by their binding tags, and the includes fill slots 19 and 20.
        viewIdsMap = new SparseIntArray();

        viewIdsMap.put(AppResources.IdRes2.top_bar, 21);
        viewIdsMap.put(AppResources.IdRes2.interact_tip_tv, 22);
        viewIdsMap.put(AppResources.IdRes2.notify_layout_icon, 23);
        viewIdsMap.put(AppResources.IdRes2.notify_layout_tv, 24);
        viewIdsMap.put(AppResources.IdRes2.chat_layout_icon, 25);
        viewIdsMap.put(AppResources.IdRes2.chat_layout_tv, 26);
        viewIdsMap.put(AppResources.IdRes2.comment_layout_icon, 27);
        viewIdsMap.put(AppResources.IdRes2.comment_layout_tv, 28);

        viewIdsMap.put(AppResources.IdRes2.class_circle_layout_icon, 29);
        viewIdsMap.put(AppResources.IdRes2.class_circle_layout_tv, 30);
        viewIdsMap.put(AppResources.IdRes2.school_circle_layout_icon, 31);
        viewIdsMap.put(AppResources.IdRes2.school_circle_layout_tv, 32);

        viewIdsMap.put(AppResources.IdRes2.contacts_layout_icon, 33);
        viewIdsMap.put(AppResources.IdRes2.contacts_layout_tv, 34);
        viewIdsMap.put(AppResources.IdRes2.cloud_view_layout_icon, 35);
        viewIdsMap.put(AppResources.IdRes2.cloud_view_layout_tv, 36);

        viewIdsMap.put(AppResources.IdRes2.teaching_tip_tv, 37);
        viewIdsMap.put(AppResources.IdRes2.homework_layout_icon, 38);
        viewIdsMap.put(AppResources.IdRes2.homework_layout_tv, 39);
        viewIdsMap.put(AppResources.IdRes2.score_layout_icon, 40);
        viewIdsMap.put(AppResources.IdRes2.score_layout_tv, 41);
        viewIdsMap.put(AppResources.IdRes2.sign_in_layout_icon, 42);
        viewIdsMap.put(AppResources.IdRes2.sign_in_layout_tv, 43);

        viewIdsMap.put(AppResources.IdRes2.life_tip_tv, 44);
        viewIdsMap.put(AppResources.IdRes2.consume_layout_icon, 45);
        viewIdsMap.put(AppResources.IdRes2.consume_layout_tv, 46);
        viewIdsMap.put(AppResources.IdRes2.convenient_layout_icon, 47);
        viewIdsMap.put(AppResources.IdRes2.convenient_layout_tv, 48);
        viewIdsMap.put(AppResources.IdRes2.nutrition_layout_icon, 49);
        viewIdsMap.put(AppResources.IdRes2.nutrition_layout_tv, 50);
    }


    public TeacherHomeBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                  @NonNull View root) {

        // mapBindings walks the tree under root and fills a 51-slot array using the include
        // metadata and the id map above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, includes, viewIdsMap));
    }


    private TeacherHomeBindingImpl(DataBindingComponent bindingComponent,
                                   View root, Object[] bindings) {

        // The slot order must match the superclass constructor's parameter order exactly. Slots 19
        // and 20 are the included bindings and slot 21 is the TopBar. localFieldCount is 2.
        super(bindingComponent, root, 2,
                (RelativeLayout) bindings[3], (ImageView) bindings[25], (TextView) bindings[26],
                (RelativeLayout) bindings[5], (ImageView) bindings[29], (TextView) bindings[30],
                (RelativeLayout) bindings[8], (ImageView) bindings[35], (TextView) bindings[36],
                (LinearLayout) bindings[9], (RelativeLayout) bindings[4], (ImageView) bindings[27],
                (TextView) bindings[28], (RelativeLayout) bindings[14], (ImageView) bindings[45],
                (TextView) bindings[46], (RelativeLayout) bindings[7], (ImageView) bindings[33],
                (TextView) bindings[34], (RelativeLayout) bindings[15], (ImageView) bindings[47],
                (TextView) bindings[48], (RelativeLayout) bindings[10], (ImageView) bindings[38],
                (TextView) bindings[39], (TextView) bindings[22], (TextView) bindings[44],
                (AbstractMenuBinding) bindings[19], (AbstractExtendedMenuBinding) bindings[20],
                (ImageView) bindings[18], (RelativeLayout) bindings[2], (ImageView) bindings[23],
                (TextView) bindings[24], (RelativeLayout) bindings[16], (ImageView) bindings[49],
                (TextView) bindings[50], (RelativeLayout) bindings[6], (ImageView) bindings[31],
                (TextView) bindings[32], (RelativeLayout) bindings[11], (ImageView) bindings[40],
                (TextView) bindings[41], (RelativeLayout) bindings[12], (ImageView) bindings[42],
                (TextView) bindings[43], (TextView) bindings[37],
                (TopBar) bindings[21]);

        // Clears the binding tags from every inherited view that gets a click listener, after
        // mapBindings has used them to find the views.
        this.relativeLayout0.setTag(null);
        this.chatLayout.setTag(null);
        this.relativeLayout8.setTag(null);
        this.linearLayout.setTag(null);
        this.relativeLayout4.setTag(null);
        this.relativeLayout18.setTag(null);
        this.relativeLayout7.setTag(null);
        this.relativeLayout19.setTag(null);
        this.relativeLayout14.setTag(null);
        // Slots 0, 1, 13 and 17 are kept as private fields here. Slots 13 and 17 also receive
        // click listeners.
        this.mainContainer = (RelativeLayout) bindings[0];
        this.mainContainer.setTag(null);
        this.scrollContainer = (LinearLayout) bindings[1];
        this.scrollContainer.setTag(null);
        this.classCircleContainer = (RelativeLayout) bindings[13];
        this.classCircleContainer.setTag(null);
        this.schoolCircleContainer = (RelativeLayout) bindings[17];
        this.schoolCircleContainer.setTag(null);
        this.notifyIcon.setTag(null);
        this.notifyLayout.setTag(null);
        this.relativeLayout17.setTag(null);
        this.relativeLayout6.setTag(null);
        this.relativeLayout15.setTag(null);
        this.relativeLayout16.setTag(null);
        setRootTag(root);
        // listeners
        this.tileClickListener1 = new IndexedClickListener(this, 2);
        // Listener ids run from 1 to 17 and each id is used once. The field numbers do not match
        // the ids: tileClickListener7, for example, carries id 1.
        this.tileClickListener2 = new IndexedClickListener(this, 14);
        this.tileClickListener3 = new IndexedClickListener(this, 15);
        this.tileClickListener4 = new IndexedClickListener(this, 3);
        this.tileClickListener5 = new IndexedClickListener(this, 12);
        this.tileClickListener6 = new IndexedClickListener(this, 13);
        this.tileClickListener7 = new IndexedClickListener(this, 1);
        this.tileClickListener8 = new IndexedClickListener(this, 6);
        this.tileClickListener9 = new IndexedClickListener(this, 10);
        this.tileClickListener10 = new IndexedClickListener(this, 7);
        this.tileClickListener11 = new IndexedClickListener(this, 11);
        this.tileClickListener12 = new IndexedClickListener(this, 4);
        this.tileClickListener13 = new IndexedClickListener(this, 16);
        this.tileClickListener14 = new IndexedClickListener(this, 8);
        this.tileClickListener15 = new IndexedClickListener(this, 17);
        this.tileClickListener16 = new IndexedClickListener(this, 5);
        this.tileClickListener17 = new IndexedClickListener(this, 9);
        // Sets dirtyFlags to 0x8, invalidates both included bindings and requests the first pass.
        invalidateAll();
    }


    @Override
    public final void onItemClick(int id, View view) {
        // Reads the inherited handler field once, so the null check and the onClick call act on
        // the same reference.
        ClickHandler listener = this.handler;
        boolean handled;

        // Every id from 1 to 17 forwards to the same handler with the clicked view, so the handler
        // has to tell the views apart. For example, a tap on notifyLayout goes through
        // tileClickListener7, arrives here as id 1 and, if a handler is set, calls
        // handler.onClick(notifyLayout).
        switch (id) {
            case 1:
                // notify
                handled = listener != null;
                break;
            case 2:
                // chat
                handled = listener != null;
                break;
            case 3:
                // comment
                handled = listener != null;
                break;
            case 4:
                // classCircle
                handled = listener != null;
                break;
            case 5:
                // schoolCircle
                handled = listener != null;
                break;
            case 6:
                // contacts
                handled = listener != null;
                break;
            case 7:
                // cloudView
                handled = listener != null;
                break;
            case 8:
                // entry
                handled = listener != null;
                break;
            case 9:
                // homework
                handled = listener != null;
                break;
            case 10:
                // score
                handled = listener != null;
                break;
            case 11:
                // signIn
                handled = listener != null;
                break;
            case 12:
                // classCircleContainer
                handled = listener != null;
                break;
            case 13:
                // consume
                handled = listener != null;
                break;
            case 14:
                // convenience
                handled = listener != null;
                break;
            case 15:
                // nutrition
                handled = listener != null;
                break;
            case 16:
                // schoolCircleContainer
                handled = listener != null;
                break;
            case 17:
                // entryIcon
                handled = listener != null;
                break;
            // Ids outside 1 to 17 do nothing.
            default:
                handled = false;
                break;
        }

        // With a null handler every click is dropped.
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
    public void setHandler(@Nullable ClickHandler listener) {
        // Writes the inherited handler field, which onItemClick reads on the next click without
        // needing a rebind.
        this.handler = listener;
        synchronized (this) {
            // Sets bit 0x4 under the lock, so executeBindings pushes the new handler into both
            // included layouts. It does not reattach the click listeners.
            dirtyFlags |= 0x4L;
        }
        // Notifies observers of this binding registered for the clickHandler property.
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {

        // Copies and clears the flags in one locked step, so a setHandler call made during the
        // pass stays set for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandler listener = this.handler;

        // Mask 0xc covers 0x4 and 0x8. For example, after setHandler the flags are 0x4, and 0x4 &
        // 0xc is nonzero, so both included bindings receive the handler even when it is null.
        if (((dirtyFlags & 0xcL) != 0)) {
            manageParentNormal.setItem(listener);
            manageParentZhaotong.setItem(listener);
        }

        // Only a full invalidation reaches this block. It attaches each of the seventeen listeners
        // to exactly one view.
        if ((dirtyFlags & 0x8L) != 0) {
            this.relativeLayout0.setOnClickListener(this.tileClickListener1);
            this.chatLayout.setOnClickListener(this.tileClickListener12);
            this.relativeLayout8.setOnClickListener(this.tileClickListener10);
            this.linearLayout.setOnClickListener(this.tileClickListener14);
            this.relativeLayout4.setOnClickListener(this.tileClickListener4);
            this.relativeLayout18.setOnClickListener(this.tileClickListener6);
            this.relativeLayout7.setOnClickListener(this.tileClickListener8);
            this.relativeLayout19.setOnClickListener(this.tileClickListener2);
            this.relativeLayout14.setOnClickListener(this.tileClickListener17);
            this.classCircleContainer.setOnClickListener(this.tileClickListener5);
            this.schoolCircleContainer.setOnClickListener(this.tileClickListener13);
            this.notifyIcon.setOnClickListener(this.tileClickListener15);
            this.notifyLayout.setOnClickListener(this.tileClickListener7);
            this.relativeLayout17.setOnClickListener(this.tileClickListener3);
            this.relativeLayout6.setOnClickListener(this.tileClickListener16);
            this.relativeLayout15.setOnClickListener(this.tileClickListener9);
            this.relativeLayout16.setOnClickListener(this.tileClickListener11);
        }
        // Runs the included bindings' pending work synchronously on every pass, after their
        // handler has been set above, so they bind in the same frame.
        executeBindingsOn(manageParentNormal);
        executeBindingsOn(manageParentZhaotong);
    }

    // Invalidates any pending data-binding updates, forcing them to execute.
    @Override
    public void invalidateAll() {

        synchronized (this) {
            // Replaces every flag with 0x8, which later selects both the listener block and the
            // handler push.
            this.dirtyFlags = 0x8L;
        }
        // Invalidates the included bindings so their own bindings are re-run, not only this one's.
        manageParentNormal.invalidateAll();
        manageParentZhaotong.invalidateAll();
        requestRebind();
    }

    // Checks if pending updates are waiting execution, including those of the included layouts.
    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // The included bindings count as pending even when this binding's flags are clear.
        if (this.manageParentNormal.hasPendingBindings()) {
            return true;
        }
        if (this.manageParentZhaotong.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the clickHandler variable is accepted. A non-ClickHandler value throws
        // ClassCastException, and null clears the handler.
        if (BR.clickHandler == variableId) {
            setHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No change of a tracked local field triggers any work here, and the method always returns
        // false.
        return false;
    }
}
