/*
 * Locates the album layout's root RelativeLayout and its two id-mapped views, a TopBar at slot 1
 * and the RecyclerView at slot 2, and passes them to the parent's fields. It declares no
 * variables, so binding passes only clear the dirty flags. Every setVariable and onFieldChange
 * call returns false.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ReportAlbumBindingImpl extends ReportAlbumBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because slot 0 is reserved for the root.
        sViewsWithIds.put(AppResources.IdRes2.top_bar, 1);
        sViewsWithIds.put(AppResources.IdRes2.rv_class_report_albums, 2);
    }

    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Starts all-ones so a pass is pending from construction; invalidateAll in the constructor
     * then sets it to 0x2.
     */
    private long dirtyFlags = -1L;

    public ReportAlbumBindingImpl(@Nullable DataBindingComponent _bindingComponent,
                                  @NonNull View root) {
        // 3 slots: the root plus the two listed ids.
        this(_bindingComponent, root, mapBindings(_bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ReportAlbumBindingImpl(DataBindingComponent _bindingComponent, View _root,
            Object[] bindings) {
        // albumList comes from slot 2 and topBar from slot 1, the reverse of the id table, because
        // arguments follow the parent's parameter order.
        super(_bindingComponent, _root, 0
            , (RecyclerView) bindings[2]
            , (TopBar) bindings[1]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on it.
        this.rootLayout.setTag(null);
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Locked read, since a plain long is not guaranteed to be read atomically.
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
                // Replaces any earlier bits with 0x2; the pass is then scheduled by requestRebind.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Swaps the flags to zero under the lock; no view depends on data, so no further work
        // follows.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable exists for this layout, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
