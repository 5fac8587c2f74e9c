/*
 * Binds the school_inspection_detail layout and routes taps on its two text buttons to the
 * presenter. The constructor gets a six-slot array from mapBindings, creates one
 * IndexedClickListener per button with indices 1 and 2, and schedules a pass. executeBindings
 * attaches those listeners when bit 0x2 is set. Each tap comes back through onItemClick, which
 * reads the current presenter, so changing the presenter needs no new listeners.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class SchoolInspectionDetailBindingImpl extends SchoolInspectionDetailBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Bit 0x1 marks a presenter change and bit 0x2 a full rebind. The initial -1 keeps pending
     * work reported until invalidateAll replaces it with 0x2.
     */
    private long dirtyFlags = -1L;

    @Nullable
    private final View.OnClickListener clickListener1;
    @Nullable
    private final View.OnClickListener clickListener2;

    static {
        viewsWithIds = new SparseIntArray();
        // The buttons are slots 1 and 2 and have no ID entry, so mapBindings finds them by their
        // binding tags; the IDs here fill slots 3 to 5.
        viewsWithIds.put(AppResources.IdRes2.top_bar, 3);
        viewsWithIds.put(AppResources.IdRes2.rv_process_progress, 4);
        viewsWithIds.put(AppResources.IdRes2.ll_process, 5);
    }

    public SchoolInspectionDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }

    private SchoolInspectionDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[5]
                , (RecyclerView) bindings[4]
                , (TopBar) bindings[3]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the tags by which mapBindings found the two buttons.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        setRootTag(root);
        // listeners
        clickListener1 = new IndexedClickListener(this, 1);
        clickListener2 = new IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final void onItemClick(int sourceId, View source) {
        // Copied to a local so that a concurrent setPresenter cannot change it between the null
        // check and the call.
        final ClickHandler presenter = this.presenter;
        // Both cases pass the tapped view to presenter.onClick, so the handler must tell the
        // buttons apart by the view; any other index is ignored.
        switch (sourceId) {
            case 1: {
                if ((presenter != null ? true : false)) {
                    presenter.onClick(source);
                }
                break;
            }
            case 2: {
                if ((presenter != null ? true : false)) {
                    presenter.onClick(source);
                }
                break;
            }
        }
    }

    @Override
    public void setPresenter(@Nullable ClickHandler Presenter) {
        // For example, after the first pass the flags are 0. This sets them to 0x1, and the next
        // pass sees 0x1 & 0x2 == 0, so the listeners stay as they are, yet the new presenter
        // receives the next tap.
        this.presenter = Presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandler presenter = this.presenter;
        // Only the full-rebind bit attaches listeners. They are created once in the constructor,
        // so a repeat attach sets the same objects.
        if ((dirtyFlags & 0x2L) != 0) {
            this.firstButton.setOnClickListener(clickListener1);
            this.secondButton.setOnClickListener(clickListener2);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags; a pending 0x1 is covered because the 0x2 pass
            // performs all the work this binding does.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts only BR.clickHandler; any other id returns false, so the caller knows the
        // variable is not part of this layout. A value that is not a ClickHandler fails the cast.
        if (BR.clickHandler == variableId) {
            setPresenter((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
