/*
 * Concrete binding for the bottom tab bar: it finds 41 views of its layout, passes them to its
 * parent in a fixed order, and wires click listeners on eight tabs. Tabs 1 to 3 get
 * IndexedClickListener instances created once in the constructor that call back into onItemClick,
 * which forwards to whatever clickHandler is current at click time. Tabs 4 to 8 instead receive a
 * ClickCallbackListener bound to the handler during executeBindings, so they follow a new handler
 * only after a rebind. setClickHandler sets bit 0x1, invalidateAll sets bit 0x4, and
 * executeBindings tests both bits to decide which tabs to touch.
 */
package com.obnolio.xiaoxuntong.databinding;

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
import com.obnolio.xiaoxuntong.BR;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.MsRelativeLayout;

public class MainTabBindingImpl extends BottomBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 9 to 41 come from view ids; slots 1 to 8, the eight tabs, are not listed here, so
     * mapBindings finds those views by their binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.main_bottom, 9);
        sViewsWithIds.put(AppResources.IdRes2.divier_line, 10);
        sViewsWithIds.put(AppResources.IdRes2.img_message, 11);
        sViewsWithIds.put(AppResources.IdRes2.mNotifyMsgNum, 12);
        sViewsWithIds.put(AppResources.IdRes2.tv_aggreate, 13);
        sViewsWithIds.put(AppResources.IdRes2.iv_school_situation_icon, 14);
        sViewsWithIds.put(AppResources.IdRes2.tv_school_situation_msg_num, 15);
        sViewsWithIds.put(AppResources.IdRes2.tv_school_situation_text, 16);
        sViewsWithIds.put(AppResources.IdRes2.tab_zhaotong_shortcuts_blank, 17);
        sViewsWithIds.put(AppResources.IdRes2.img_selected, 18);
        sViewsWithIds.put(AppResources.IdRes2.mNotifySchoolYardNum, 19);
        sViewsWithIds.put(AppResources.IdRes2.tv_selected, 20);
        sViewsWithIds.put(AppResources.IdRes2.img_myself, 21);
        sViewsWithIds.put(AppResources.IdRes2.mSelectedMsgNum, 22);
        sViewsWithIds.put(AppResources.IdRes2.SlectNotifyTv, 23);
        sViewsWithIds.put(AppResources.IdRes2.tv_myself, 24);
        sViewsWithIds.put(AppResources.IdRes2.img_new_ui_messages, 25);
        sViewsWithIds.put(AppResources.IdRes2.dot_new_ui_messages, 26);
        sViewsWithIds.put(AppResources.IdRes2.number_new_ui_messages, 27);
        sViewsWithIds.put(AppResources.IdRes2.tv_new_ui_messages, 28);
        sViewsWithIds.put(AppResources.IdRes2.img_new_ui_resources, 29);
        sViewsWithIds.put(AppResources.IdRes2.dot_new_ui_resources, 30);
        sViewsWithIds.put(AppResources.IdRes2.number_new_ui_resources, 31);
        sViewsWithIds.put(AppResources.IdRes2.tv_new_ui_resources, 32);
        sViewsWithIds.put(AppResources.IdRes2.tab_new_ui_zhaotong_shortcuts_blank, 33);
        sViewsWithIds.put(AppResources.IdRes2.img_new_ui_applications, 34);
        sViewsWithIds.put(AppResources.IdRes2.dot_new_ui_applications, 35);
        sViewsWithIds.put(AppResources.IdRes2.number_new_ui_applications, 36);
        sViewsWithIds.put(AppResources.IdRes2.tv_new_ui_applications, 37);
        sViewsWithIds.put(AppResources.IdRes2.img_new_ui_mine_settings, 38);
        sViewsWithIds.put(AppResources.IdRes2.dot_new_ui_mine_settings, 39);
        sViewsWithIds.put(AppResources.IdRes2.number_new_ui_mine_settings, 40);
        sViewsWithIds.put(AppResources.IdRes2.tv_new_ui_mine_settings, 41);
    }

    /**
     * Bit 0x1 means clickHandler changed and bit 0x4 means a full rebind; it starts at -1 so the
     * binding is pending before invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final MsRelativeLayout mRoot;

    // Callback for click
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    /**
     * Each of the three indexed listeners carries its tab number (1, 2 or 3) back to onItemClick;
     * they never change after construction.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * Shared by tabs 4 to 8 and created only when the first non-null handler is bound; a rebind
     * retargets this one instance, so all five tabs switch handler together.
     */
    private ClickCallbackListener mClickCallback;

    public MainTabBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 slots: the root at 0, the tabs at 1 to 8, and the id-mapped views at 9 to 41.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }

    private MainTabBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must match the parent's constructor; slot numbers come from
        // sViewsWithIds, for example bindings[23] is SlectNotifyTv and bindings[10] is
        // divier_line.
        super(bindingComponent, root, 0
                , (TextView) bindings[23]
                , (View) bindings[10]
                , (TextView) bindings[35]
                , (TextView) bindings[26]
                , (TextView) bindings[39]
                , (TextView) bindings[30]
                , (ImageView) bindings[11]
                , (ImageView) bindings[21]
                , (ImageView) bindings[34]
                , (ImageView) bindings[25]
                , (ImageView) bindings[38]
                , (ImageView) bindings[29]
                , (ImageView) bindings[18]
                , (ImageView) bindings[14]
                , (TextView) bindings[12]
                , (TextView) bindings[19]
                , (TextView) bindings[22]
                , (RelativeLayout) bindings[9]
                , (TextView) bindings[36]
                , (TextView) bindings[27]
                , (TextView) bindings[40]
                , (TextView) bindings[31]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[6]
                , (View) bindings[33]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[3]
                , (View) bindings[17]
                , (TextView) bindings[13]
                , (TextView) bindings[24]
                , (TextView) bindings[37]
                , (TextView) bindings[28]
                , (TextView) bindings[41]
                , (TextView) bindings[32]
                , (TextView) bindings[15]
                , (TextView) bindings[16]
                , (TextView) bindings[20]
        );
        this.mRoot = (MsRelativeLayout) bindings[0];
        // Clears the binding tag the layout put on the root; setRootTag below then attaches this
        // binding to the root view.
        this.mRoot.setTag(null);
        // The tab views were found by their binding tags, so those tags are cleared once the
        // lookup is done.
        this.tab1.setTag(null);
        this.tab4.setTag(null);
        this.tab5.setTag(null);
        this.tab6.setTag(null);
        this.tab7.setTag(null);
        this.tab8.setTag(null);
        this.tab2.setTag(null);
        this.tab3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new IndexedClickListener(this, 3);
        mCallback1 = new IndexedClickListener(this, 1);
        mCallback2 = new IndexedClickListener(this, 2);
        // The indexed listeners must exist before this call, because the first executeBindings,
        // run with flag 0x4, installs them on tabs 1 to 3.
        invalidateAll();
    }

    /**
     * Reads clickHandler at click time, so tabs 1 to 3 follow a new handler at once without a
     * rebind; a null handler turns the click into a no-op, and an index outside 1 to 3 does
     * nothing.
     */
    @Override
    public final void onItemClick(int index, View view) {

        ClickHandler valueHandler;
        // All three cases forward the same way; the index only says which tab's listener fired.
        switch (index) {
            case 1: {
                valueHandler = clickHandler;
                if (!(valueHandler != null)) {
                    // no handler set, nothing to dispatch
                    return;
                }

                valueHandler.onClick(view);
                break;
            }
            case 2: {
                valueHandler = clickHandler;
                if (!(valueHandler != null)) {
                    // no handler set, nothing to dispatch
                    return;
                }

                valueHandler.onClick(view);
                break;
            }
            case 3: {
                valueHandler = clickHandler;
                if (!(valueHandler != null)) {
                    // no handler set, nothing to dispatch
                    return;
                }

                valueHandler.onClick(view);
                break;
            }
        }
    }

    /**
     * Stores the handler, sets bit 0x1, notifies observers of BR.clickHandler, and requests a
     * rebind so tabs 4 to 8 pick up the new handler; tabs 1 to 3 need no rebind because
     * onItemClick reads the field directly.
     */
    @Override
    public void setClickHandler(@Nullable ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    /**
     * Only stores the value: no dirty bit is set and no rebind is requested, and executeBindings
     * never reads it.
     */
    @Override
    public void setVisibleState(boolean visibleState) {
        this.visibleState = visibleState;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so both blocks below work with the same handler during this pass.
        ClickHandler handler = clickHandler;
        ClickCallbackListener clickHandlerOnClickAndroidViewViewOnClickListener = null;

        // Mask 0x5 covers both a handler change (0x1) and a full rebind (0x4). Example: after
        // setClickHandler on an already bound view the flags are 0x1, so 0x1 & 0x5 = 1 runs this
        // block, while 0x1 & 0x4 = 0 skips the tabs 1 to 3 block.
        if ((dirtyFlags & 0x5L) != 0) {

            // With a null handler the listener stays null, and tabs 4 to 8 lose their listeners
            // below.
            if (handler != null) {
                if (mClickCallback == null) {
                    mClickCallback = new ClickCallbackListener();
                }
                clickHandlerOnClickAndroidViewViewOnClickListener = mClickCallback.bind(handler);
            }
        }
        // Runs only on a full rebind, since these three listeners are fixed from construction on.
        if ((dirtyFlags & 0x4L) != 0) {

            this.tab1.setOnClickListener(mCallback1);
            this.tab2.setOnClickListener(mCallback2);
            this.tab3.setOnClickListener(mCallback3);
        }
        // Gives all five tabs the same listener instance; null removes any listener set earlier.
        if ((dirtyFlags & 0x5L) != 0) {

            this.tab4.setOnClickListener(clickHandlerOnClickAndroidViewViewOnClickListener);
            this.tab5.setOnClickListener(clickHandlerOnClickAndroidViewViewOnClickListener);
            this.tab6.setOnClickListener(clickHandlerOnClickAndroidViewViewOnClickListener);
            this.tab7.setOnClickListener(clickHandlerOnClickAndroidViewViewOnClickListener);
            this.tab8.setOnClickListener(clickHandlerOnClickAndroidViewViewOnClickListener);
        }
    }

    /**
     * Overwrites any pending bits with 0x4, so a pending 0x1 is dropped; nothing is lost, because
     * 0x4 also passes the 0x5 test and rebinds tabs 4 to 8.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the clickHandler id is accepted; a value that is not a ClickHandler makes the cast
        // throw, while null clears the handler.
        if (BR.clickHandler == variableId) {
            setClickHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no field change ever triggers a rebind.
        return false;
    }

    /**
     * Adapts View.OnClickListener to ClickHandler and is reused across rebinds rather than
     * replaced.
     */
    public static class ClickCallbackListener implements android.view.View.OnClickListener {
        private ClickHandler value;

        /**
         * Returns null for a null handler so the caller installs no listener; otherwise it
         * retargets and returns this same instance.
         */
        public ClickCallbackListener bind(ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards to the handler bound most recently, which executeBindings only ever sets to
            // a non-null value.
            this.value.onClick(arg0);
        }
    }
}
