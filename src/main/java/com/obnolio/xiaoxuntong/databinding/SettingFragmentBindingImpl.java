/*
 * Binds the menu-like layout and turns clicks on six views into calls on one ClickHandler. Slots 1
 * to 6 hold the clickable views, found by tag, and slots 7 to 14 hold the id-mapped icons and
 * texts. The constructor clears those views' tags and builds one IndexedClickListener per view,
 * indexed by that view's slot. executeBindings installs the listeners when invalidate bit 0x2 is
 * set, and onItemClick forwards the clicked view to the handler current at that moment, so
 * setHandler never has to touch the listeners.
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

public class SettingFragmentBindingImpl extends SettingFragmentBinding implements IndexedClickListener.ItemClickCallback {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 7 to 14; slots 1 to 6 are missing here because those views are located
        // by tag.
        sViewsWithIds.put(AppResources.IdRes2.setting_my_school_page_tip, 7);
        sViewsWithIds.put(AppResources.IdRes2.setting_item_more_icon4, 8);
        sViewsWithIds.put(AppResources.IdRes2.setting_my_page_tip, 9);
        sViewsWithIds.put(AppResources.IdRes2.setting_item_more_icon5, 10);
        sViewsWithIds.put(AppResources.IdRes2.class_num, 11);
        sViewsWithIds.put(AppResources.IdRes2.setting_item_more_icon6, 12);
        sViewsWithIds.put(AppResources.IdRes2.class_join_verify, 13);
        sViewsWithIds.put(AppResources.IdRes2.setting_item_more_icon7, 14);
    }

    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Bit 0x1 records a handler change and 0x2 an invalidation; only 0x2 causes work in
     * executeBindings.
     */
    private long dirtyFlags = -1L;
    /**
     * Created once in the constructor and final, so each clickable view keeps the same listener
     * object for the binding's lifetime.
     */
    @Nullable
    private final View.OnClickListener settingsClickListener;
    @Nullable
    private final View.OnClickListener myPageClickListener;
    @Nullable
    private final View.OnClickListener avatarClickListener;
    @Nullable
    private final View.OnClickListener mySchoolClickListener;
    @Nullable
    private final View.OnClickListener schoolTipClickListener;
    @Nullable
    private final View.OnClickListener classClickListener;

    public SettingFragmentBindingImpl(@Nullable DataBindingComponent _bindingComponent,
                                      @NonNull View root) {
        // 15 slots: the root, six tagged views and eight id-mapped views.
        this(_bindingComponent, root, mapBindings(_bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private SettingFragmentBindingImpl(DataBindingComponent _bindingComponent, View _root,
            Object[] bindings) {
        // Slot mapping of the clickable views: avatarIcon is slot 1, mySchoolTipText 2,
        // settingsZone 3, myPageZone 4, mySchoolZone 5 and classJoinZone 6.
        super(_bindingComponent, _root, 0
            , (TextView) bindings[13]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[11]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[4]
            , (ImageView) bindings[1]
            , (RelativeLayout) bindings[3]
            , (ImageView) bindings[8]
            , (ImageView) bindings[10]
            , (ImageView) bindings[12]
            , (ImageView) bindings[14]
            , (ImageView) bindings[7]
            , (ImageView) bindings[9]
            , (TextView) bindings[2]
            );
        // Clears the tags of the six tag-located views and the root once mapping is done.
        this.classJoinZone.setTag(null);
        this.mySchoolZone.setTag(null);
        this.myPageZone.setTag(null);
        this.avatarIcon.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.settingsZone.setTag(null);
        this.mySchoolTipText.setTag(null);
        setRootTag(_root);
        // listeners
        this.settingsClickListener = new IndexedClickListener(this, 3);
        this.myPageClickListener = new IndexedClickListener(this, 4);
        this.avatarClickListener = new IndexedClickListener(this, 1);
        this.mySchoolClickListener = new IndexedClickListener(this, 5);
        this.schoolTipClickListener = new IndexedClickListener(this, 2);
        this.classClickListener = new IndexedClickListener(this, 6);
        // The listeners already exist at this point, so the pass scheduled here can install them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 and drops any 0x1 bit, which loses nothing because 0x1 triggers no
                // work in this class.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setHandler(@Nullable ClickHandler Handler) {
        this.handler = Handler;
        synchronized(this) {
            // Bit 0x1 causes no listener change, because the listeners look up the handler only
            // when a click arrives.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandler handler = this.handler;
        // Only 0x2 reinstalls listeners; a handler change needs no rebind here.
        if ((dirtyFlags & 0x2L) != 0) {
            this.classJoinZone.setOnClickListener(this.classClickListener);
            this.mySchoolZone.setOnClickListener(this.mySchoolClickListener);
            this.myPageZone.setOnClickListener(this.myPageClickListener);
            this.avatarIcon.setOnClickListener(this.avatarClickListener);
            this.settingsZone.setOnClickListener(this.settingsClickListener);
            this.mySchoolTipText.setOnClickListener(this.schoolTipClickListener);
        }
    }

    // Forwards clicks from the indexed listeners to the bound handler, if any
    @Override
    public final void onItemClick(int id_clickedView_1,android.view.View callbackArg_0) {
        // Reads the handler once, so the null check and the call use the same object. With a null
        // handler the click is dropped; with one set, the avatar's listener (index 1) reaches case
        // 1 and calls handler.onClick with the avatar view.
        ClickHandler handler = this.handler;
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
            // Every case makes the same call, so the handler must tell views apart by the View
            // argument; an index outside 1 to 6 does nothing.
            switch(id_clickedView_1) {
                case 3:
                    handler.onClick(callbackArg_0); 
                    break;
                case 4:
                    handler.onClick(callbackArg_0); 
                    break;
                case 1:
                    handler.onClick(callbackArg_0); 
                    break;
                case 5:
                    handler.onClick(callbackArg_0); 
                    break;
                case 2:
                    handler.onClick(callbackArg_0); 
                    break;
                case 6:
                    handler.onClick(callbackArg_0); 
                    break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The cast throws ClassCastException for an object that is not a ClickHandler; any other
        // id is refused.
        if (BR.clickHandler == variableId) {
            setHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change triggers a rebind.
        return false;
    }
}
