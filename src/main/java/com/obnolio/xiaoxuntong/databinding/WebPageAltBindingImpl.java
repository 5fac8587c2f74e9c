/*
 * Builds a WebPageAltBinding from an inflated root. A static table maps 31 view ids to slots 1 to
 * 31, and mapBindings fills a 32-slot array. The private constructor casts each slot into the
 * superclass fields. It then clears the root's tag, attaches the binding with setRootTag and marks
 * itself dirty. There are no variables or observable fields, so executeBindings only resets the
 * flag.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class WebPageAltBindingImpl extends WebPageAltBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Passed to mapBindings as null, so there are no included layouts to bind.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each put pairs a resource id with its slot, and the table must stay in step with the
        // casts in the constructor. For example, title_ll at slot 1 becomes titleLayout, and title
        // at slot 2 becomes titleText.
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.title_ll, 1);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.title, 2);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.title_additional, 3);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.album_browser_ll, 4);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.album_publish_time, 5);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.album_photo_index, 6);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.middle_page_tab_ll, 7);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.page_tab_cb1, 8);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.page_tab_cb2, 9);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.subject_type_choose_sp, 10);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.subject_type_choose_arrow, 11);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.action_list_btn, 12);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.left_btn_rlayout, 13);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.left_btn, 14);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.exit_tv, 15);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.unReadTopic_iv, 16);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.mNotifyCommentNum, 17);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.tip_cancel_tv, 18);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.web_back_rlayout, 19);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.web_back_btn, 20);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.web_close_btn, 21);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.right_btn_rlayout, 22);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.selected_group_name_tv, 23);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.tip_message_tv, 24);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.speaker_mode_iv, 25);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.home_btn, 26);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.refresh_btn, 27);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.right_btn_2, 28);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.right_btn, 29);
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.divider_line, 30);
        // web_process_bar takes the highest slot, 31, so the array needs 32 entries.
        sViewsWithIds.put(com.obnolio.xiaoxuntong.AppResources.IdRes2.web_process_bar, 31);
    }
    // pending binding flags
    private long mDirtyFlags = -1L;

    public WebPageAltBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings builds the 32-element array before the private constructor runs, so the
        // casts can happen inside its super call.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private WebPageAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count, then the 32 views in superclass parameter order. Slot
        // 12 comes first as actionListButton, slot 0 is seventh as rootLayout, and slot 31 is last
        // as webProgressBar.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[30]
            , (android.widget.TextView) bindings[15]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.Button) bindings[26]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.Button) bindings[20]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.TextView) bindings[21]
            , (android.widget.ProgressBar) bindings[31]
            );
        // rootLayout is the inherited public field just assigned from slot 0 by the super call, so
        // it is set here. Its plain tag is cleared before setRootTag stores this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts dirty so that the first scheduled executeBindings runs and resets the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x1 under the lock. hasPendingBindings tests only for a non-zero value,
                // so it reports pending work from here until executeBindings clears the flag.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Takes the same lock as invalidateAll and executeBindings, so a flag set or cleared on
        // another thread is seen consistently.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Nothing is bound; only the pending flags are cleared.
        synchronized(this) {
            // Resets the flag to zero under the lock. A later invalidateAll sets it again and
            // requests another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Rejects every variable id by returning false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means a field change never triggers a rebind; with a local field count
        // of 0, no field is registered.
        return false;
    }
}
