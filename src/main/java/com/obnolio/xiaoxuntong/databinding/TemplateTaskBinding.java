/*
 * Binds the template task editor layout and sends clicks from six views to one click handler.
 * Those views are the template tip, the title and description clear icons, the cycle and time
 * selectors, and the save button. The constructor pulls views from the mapBindings array into the
 * abstract parent's fields, clears their binding tags and builds six indexed listeners with this
 * object as callback. invalidateAll then schedules executeBindings, which attaches the listeners.
 * onItemClick looks up the handler only when a click arrives, so setViewModel just has to store
 * it. The handler receives the clicked view and must tell the six sources apart from it.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.MSScrollNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class TemplateTaskBinding extends AbstractTemplateTaskBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;
    /**
     * Six listeners, one per clickable view. The digit in each name is the index it was built with
     * and the case it reaches in onItemClick: 1 rlTemplateTip, 2 ivTitleClear, 3 ivDescClear, 4
     * llCycleSelector, 5 llTimeSelector, 6 btnSave.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback3;

    static {
        // Ids start at slot 7. Slot 0 is the root, and slots 1 to 6 hold the six clickable views,
        // which mapBindings finds through their binding tags rather than through this table.
        VIEWS_WITH_IDS.put(AppResources.id.top_bar, 7);
        VIEWS_WITH_IDS.put(AppResources.id.template_tip, 8);
        VIEWS_WITH_IDS.put(AppResources.id.template_list, 9);
        VIEWS_WITH_IDS.put(AppResources.id.title_input, 10);
        VIEWS_WITH_IDS.put(AppResources.id.desc_input, 11);
        VIEWS_WITH_IDS.put(AppResources.id.desc_input_count, 12);
        VIEWS_WITH_IDS.put(AppResources.id.audio_preview, 13);
        VIEWS_WITH_IDS.put(AppResources.id.image_preview, 14);
        VIEWS_WITH_IDS.put(AppResources.id.ivVideoPic, 15);
        VIEWS_WITH_IDS.put(AppResources.id.ivVideoPlay, 16);
        VIEWS_WITH_IDS.put(AppResources.id.cycle_info, 17);
        VIEWS_WITH_IDS.put(AppResources.id.time_info, 18);
    }

    public TemplateTaskBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots in total: the root at 0, the clickable views at 1 to 6, and the id-mapped views
        // at 7 to 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, INCLUDES, VIEWS_WITH_IDS));
    }

    private TemplateTaskBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers line up with callback numbers for all six clickable views. rlTemplateTip
        // comes from slot 1 and gets mCallback1. llCycleSelector comes from slot 4 and gets
        // mCallback4. btnSave comes from slot 6 and gets mCallback6.
        super(bindingComponent, root, 0, (MSAudioPreviewView) bindings[13], (TextView) bindings[17], (LinearLayout) bindings[4], (MSScrollNoEmojiEditText) bindings[11], (TextView) bindings[12], (MSGridView) bindings[14], (ImageView) bindings[3], (ImageView) bindings[2], (ImageView) bindings[15], (ImageView) bindings[16], (Button) bindings[6], (RelativeLayout) bindings[1], (RecyclerView) bindings[9], (TextView) bindings[8], (TextView) bindings[18], (LinearLayout) bindings[5], (EditText) bindings[10], (TopBar) bindings[7]);
        // Binding tags on the six clickable views and the root are cleared once mapBindings has
        // found them. Each call empties one view's tag independently of the others.
        this.llCycleSelector.setTag(null);
        this.ivDescClear.setTag(null);
        this.ivTitleClear.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.btnSave.setTag(null);
        this.rlTemplateTip.setTag(null);
        this.llTimeSelector.setTag(null);
        this.setRootTag(root);
        // Built once. The listeners never change; only the handler they reach through onItemClick
        // does.
        this.mCallback1 = new IndexedClickListener(this, 1);
        this.mCallback4 = new IndexedClickListener(this, 4);
        this.mCallback2 = new IndexedClickListener(this, 2);
        this.mCallback6 = new IndexedClickListener(this, 6);
        this.mCallback5 = new IndexedClickListener(this, 5);
        this.mCallback3 = new IndexedClickListener(this, 3);
        // The constructor ends with dirty bit 2 set, so the first binding pass attaches all six
        // listeners.
        this.invalidateAll();
    }

    /**
     * Worked example: tapping the save button fires mCallback6, built with index 6, so case 6
     * runs. It reads viewModel at that moment, not at construction, and calls onClick with the
     * button, or does nothing when no handler is set. Indexes other than 1 to 6 match no case and
     * are ignored.
     */
    @Override
    public final void onItemClick(int index, View view) {
        boolean viewModelJavaLangObjectNull;
        ClickHandler viewModel;
        switch(index) {
            case 1:
                viewModel = this.viewModel;
                viewModelJavaLangObjectNull = viewModel != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClick(view);
                }
                break;
            case 2:
                viewModel = this.viewModel;
                viewModelJavaLangObjectNull = viewModel != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClick(view);
                }
                break;
            case 3:
                viewModel = this.viewModel;
                viewModelJavaLangObjectNull = viewModel != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClick(view);
                }
                break;
            case 4:
                viewModel = this.viewModel;
                viewModelJavaLangObjectNull = viewModel != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClick(view);
                }
                break;
            case 5:
                viewModel = this.viewModel;
                viewModelJavaLangObjectNull = viewModel != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClick(view);
                }
                break;
            case 6:
                viewModel = this.viewModel;
                viewModelJavaLangObjectNull = viewModel != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClick(view);
                }
        }

    }

    /**
     * Sets bit 1, which executeBindings never tests, so the following pass only clears the flags.
     * Listeners already in place keep working because they read the new handler on the next click.
     * If this runs before the first pass, the flags become 2 | 1 = 3, and that pass still attaches
     * the listeners because bit 2 is set.
     */
    @Override
    public void setViewModel(@Nullable ClickHandler viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }

        // Notifies observers under BR.clickHandler, the same id that setVariable accepts.
        this.notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reads and resets the flags under the lock. Bits set by a concurrent setViewModel or
        // invalidateAll then carry over to the next pass instead of vanishing.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ClickHandler viewModel = this.viewModel;
        // Bit 2 comes only from invalidateAll. Listeners are therefore attached after construction
        // and after any later invalidateAll, never because the handler changed.
        if ((dirtyFlags & 2L) != 0L) {
            this.llCycleSelector.setOnClickListener(this.mCallback4);
            this.ivDescClear.setOnClickListener(this.mCallback3);
            this.ivTitleClear.setOnClickListener(this.mCallback2);
            this.btnSave.setOnClickListener(this.mCallback6);
            this.rlTemplateTip.setOnClickListener(this.mCallback1);
            this.llTimeSelector.setOnClickListener(this.mCallback5);
        }

    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags rather than OR-ing them. Any pending bit 1 is dropped, which
            // costs nothing because bit 1 triggers no work.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.clickHandler is accepted. A value of another type fails the cast with
        // ClassCastException, and null clears the handler.
        if (BR.clickHandler == variableId) {
            setViewModel((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
