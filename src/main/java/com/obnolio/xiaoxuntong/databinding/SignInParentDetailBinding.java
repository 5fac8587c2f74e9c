/*
 * Binds the parent sign-in detail layout and routes clicks on its three action views to the shared
 * click handler. The constructor fills the abstract parent's view fields from the mapBindings
 * array. It then creates three indexed listeners with this object as their callback. The first
 * executeBindings pass, triggered by invalidateAll, attaches those listeners to the action views.
 * A click then reaches onItemClick, which reads the current handler and passes the view on.
 * Because the handler is read at click time, replacing it never requires reattaching listeners.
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
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.tablayout.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SignInParentDetailBinding extends AbstractSignInParentDetailBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;
    /**
     * The three listeners are created once in the constructor and attached in executeBindings:
     * mCallback1 to rlSecondaryAction, mCallback2 to tvPrimaryAction and mCallback3 to
     * tvTertiaryAction. The digit in each name is the index its listener was built with.
     */
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback3;

    static {
        // Ids start at slot 4. Slots 1 to 3 hold the three action views, which have no entry here;
        // mapBindings picks them up from their binding tags, and the constructor then clears those
        // tags.
        VIEWS_WITH_IDS.put(AppResources.id.top_bar, 4);
        VIEWS_WITH_IDS.put(AppResources.id.srl_refresh, 5);
        VIEWS_WITH_IDS.put(AppResources.id.current_task_long_title, 6);
        VIEWS_WITH_IDS.put(AppResources.id.current_task_title, 7);
        VIEWS_WITH_IDS.put(AppResources.id.running_tip, 8);
        VIEWS_WITH_IDS.put(AppResources.id.sign_in_tip, 9);
        VIEWS_WITH_IDS.put(AppResources.id.time_and_teacher, 10);
        VIEWS_WITH_IDS.put(AppResources.id.desc, 11);
        VIEWS_WITH_IDS.put(AppResources.id.media_zone, 12);
        VIEWS_WITH_IDS.put(AppResources.id.audio_preview, 13);
        VIEWS_WITH_IDS.put(AppResources.id.image_preview, 14);
        VIEWS_WITH_IDS.put(AppResources.id.ivVideoPic, 15);
        VIEWS_WITH_IDS.put(AppResources.id.ivVideoPlay, 16);
        VIEWS_WITH_IDS.put(AppResources.id.sign_number, 17);
        VIEWS_WITH_IDS.put(AppResources.id.sign_in_parent_detail_tab, 18);
        VIEWS_WITH_IDS.put(AppResources.id.sign_in_parent_detail_pager, 19);
    }

    public SignInParentDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 20 covers slot 0 for the root, slots 1 to 3 for the action views and slots 4 to 19
        // from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, INCLUDES, VIEWS_WITH_IDS));
    }

    private SignInParentDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Positional mapping, for example: slot 2 feeds the okButton parameter, which becomes
        // tvPrimaryAction. Slot 1 becomes rlSecondaryAction and slot 3 becomes tvTertiaryAction.
        // These are the three views that get listeners.
        super(bindingComponent, root, 0, (MSAudioPreviewView) bindings[13], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[11], (MSGridView) bindings[14], (ImageView) bindings[15], (ImageView) bindings[16], (LinearLayout) bindings[12], (TextView) bindings[2], (RelativeLayout) bindings[1], (TextView) bindings[8], (TextView) bindings[3], (ViewPager) bindings[19], (TabLayout) bindings[18], (TextView) bindings[9], (TextView) bindings[17], (SmartRefreshLayout) bindings[5], (TextView) bindings[10], (TopBar) bindings[4]);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        // The action views' binding tags are cleared once mapBindings has found them.
        this.tvPrimaryAction.setTag(null);
        this.rlSecondaryAction.setTag(null);
        this.tvTertiaryAction.setTag(null);
        this.setRootTag(root);
        // Each index passed here matches a case in onItemClick.
        this.mCallback2 = new IndexedClickListener(this, 2);
        this.mCallback1 = new IndexedClickListener(this, 1);
        this.mCallback3 = new IndexedClickListener(this, 3);
        // Sets dirty bit 2 and schedules the first binding pass. That pass is the only place the
        // listeners get attached.
        this.invalidateAll();
    }

    /**
     * All three cases do the same thing: read viewModel at click time and pass the clicked view to
     * it, or do nothing when no handler is set. An index outside 1 to 3 matches no case and is
     * ignored. The handler can tell the three sources apart only through the view it receives.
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
        }

    }

    /**
     * Stores the handler, sets dirty bit 1, notifies observers of BR.clickHandler and schedules a
     * rebind. executeBindings never tests bit 1, so that pass only clears it. For example, with
     * flags at 0 this makes them 1, and the next pass computes 1 & 2 == 0 and skips the listener
     * setup. The listeners already attached still reach the new handler on the next click.
     */
    @Override
    public void setViewModel(@Nullable ClickHandler viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }

        // Uses the same id that setVariable accepts, so observers and the generic setter agree on
        // the variable's identity.
        this.notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are read and reset under the lock. A setViewModel or invalidateAll that runs
        // during this pass therefore sets bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ClickHandler viewModel = this.viewModel;
        // Only bit 2, which comes from invalidateAll, attaches listeners. They are set after
        // construction and again after each later invalidateAll, and not on handler changes.
        if ((dirtyFlags & 2L) != 0L) {
            this.tvPrimaryAction.setOnClickListener(this.mCallback2);
            this.rlSecondaryAction.setOnClickListener(this.mCallback1);
            this.tvTertiaryAction.setOnClickListener(this.mCallback3);
        }

    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only BR.clickHandler is accepted. The value is cast to ClickHandler, so an object of
        // another type throws ClassCastException, while null is allowed and clears the handler.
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
