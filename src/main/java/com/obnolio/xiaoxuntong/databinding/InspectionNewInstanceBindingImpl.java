/*
 * Binds the form layout by locating its 31 views once and handing them to the parent's fields. The
 * static table maps 30 view ids to slots 1 to 30 of the array that mapBindings fills, with slot 0
 * holding the root LinearLayout. The private constructor then casts each slot to its field's type.
 * No variables or observed fields exist, so setVariable and onFieldChange always return false, and
 * executeBindings only clears the dirty flags under the instance lock.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.ExpandedListView;
import com.obnolio.xiaoxuntong.widget.ExpandedRecyclerView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class InspectionNewInstanceBindingImpl extends InspectionNewInstanceBinding  {
    /**
     * Null because the layout binds no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keys are view ids and values are slots in the bindings array; mapBindings stores each view
     * found with a listed id at its slot. Slots must be unique and below the array size passed to
     * mapBindings, here 31.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Example: the view with id top_bar lands in bindings[1], which the constructor casts to
        // TopBar for the topBar field.
        sViewsWithIds.put(AppResources.IdRes2.top_bar, 1);
        sViewsWithIds.put(AppResources.IdRes2.tv_inspection_tip, 2);
        sViewsWithIds.put(AppResources.IdRes2.rv_inspection_template, 3);
        sViewsWithIds.put(AppResources.IdRes2.sv_template_container, 4);
        sViewsWithIds.put(AppResources.IdRes2.title_zone, 5);
        sViewsWithIds.put(AppResources.IdRes2.title_text, 6);
        sViewsWithIds.put(AppResources.IdRes2.title_text_input, 7);
        sViewsWithIds.put(AppResources.IdRes2.description_zone, 8);
        sViewsWithIds.put(AppResources.IdRes2.description_text, 9);
        sViewsWithIds.put(AppResources.IdRes2.description_text_input, 10);
        sViewsWithIds.put(AppResources.IdRes2.upload_image_Zone, 11);
        sViewsWithIds.put(AppResources.IdRes2.upload_image, 12);
        sViewsWithIds.put(AppResources.IdRes2.upload_image_input, 13);
        sViewsWithIds.put(AppResources.IdRes2.upload_voice_zone, 14);
        sViewsWithIds.put(AppResources.IdRes2.upload_voice, 15);
        sViewsWithIds.put(AppResources.IdRes2.upload_voice_input, 16);
        sViewsWithIds.put(AppResources.IdRes2.upload_video_zone, 17);
        sViewsWithIds.put(AppResources.IdRes2.upload_video, 18);
        sViewsWithIds.put(AppResources.IdRes2.upload_video_input, 19);
        sViewsWithIds.put(AppResources.IdRes2.score_detail_list, 20);
        sViewsWithIds.put(AppResources.IdRes2.public_parents_zone, 21);
        sViewsWithIds.put(AppResources.IdRes2.public_parents_text, 22);
        sViewsWithIds.put(AppResources.IdRes2.public_parents_checkbox, 23);
        sViewsWithIds.put(AppResources.IdRes2.send_to_school_zone, 24);
        sViewsWithIds.put(AppResources.IdRes2.send_to_school_text, 25);
        sViewsWithIds.put(AppResources.IdRes2.send_to_school_checkbox, 26);
        sViewsWithIds.put(AppResources.IdRes2.exception_zone, 27);
        sViewsWithIds.put(AppResources.IdRes2.exception_text, 28);
        sViewsWithIds.put(AppResources.IdRes2.exception_checkbox, 29);
        // btn_send takes slot 30, the highest, so the array needs 31 entries once slot 0 is
        // counted.
        sViewsWithIds.put(AppResources.IdRes2.btn_send, 30);
    }

    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Bit mask of pending rebind work, guarded by synchronizing on this. It starts with every bit
     * set so a pass is pending from construction; invalidateAll in the constructor then replaces
     * it with 0x2.
     */
    private long dirtyFlags = -1L;

    public InspectionNewInstanceBindingImpl(@Nullable DataBindingComponent _bindingComponent,
                                            @NonNull View root) {
        // 31 is the slot count: the root at 0 plus the 30 id-mapped views.
        this(_bindingComponent, root, mapBindings(_bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }

    private InspectionNewInstanceBindingImpl(DataBindingComponent _bindingComponent, View _root,
            Object[] bindings) {
        // The count of 0 means nothing in this layout is observed. Arguments follow the parent's
        // parameter order, so slot numbers jump around; for instance sendButton comes from slot 30
        // and descriptionText from slot 9.
        super(_bindingComponent, _root, 0
            , (Button) bindings[30]
            , (TextView) bindings[9]
            , (EditText) bindings[10]
            , (LinearLayout) bindings[8]
            , (CheckBox) bindings[29]
            , (TextView) bindings[28]
            , (LinearLayout) bindings[27]
            , (CheckBox) bindings[23]
            , (TextView) bindings[22]
            , (LinearLayout) bindings[21]
            , (RecyclerView) bindings[3]
            , (ExpandedRecyclerView) bindings[20]
            , (CheckBox) bindings[26]
            , (TextView) bindings[25]
            , (LinearLayout) bindings[24]
            , (ScrollView) bindings[4]
            , (TextView) bindings[6]
            , (EditText) bindings[7]
            , (LinearLayout) bindings[5]
            , (TopBar) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[12]
            , (MSGridView) bindings[13]
            , (LinearLayout) bindings[11]
            , (TextView) bindings[18]
            , (MSGridView) bindings[19]
            , (LinearLayout) bindings[17]
            , (TextView) bindings[15]
            , (ExpandedListView) bindings[16]
            , (LinearLayout) bindings[14]
            );
        // Slot 0 is absent from the id table; it holds the layout's root LinearLayout.
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag mapBindings read from the root before setRootTag stores this binding on
        // it, which is what DataBindingUtil.getBinding later reads.
        this.rootLayout.setTag(null);
        setRootTag(_root);
        // Marks a pass as pending and schedules it; with no variables, that pass only clears the
        // flags.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that invalidateAll and executeBindings hold, because reads and
        // writes of a non-volatile long are not guaranteed atomic in Java.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any earlier bits are replaced by 0x2, the bit
                // invalidateAll uses.
                dirtyFlags = 0x2L;
        }
        // requestRebind schedules executeBindings to run on a later frame instead of inside this
        // call.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags in one locked step, so bits set after this point count toward
        // the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variable, so every id is refused and the caller learns that
        // nothing was applied.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change can call for a rebind.
        return false;
    }
}
