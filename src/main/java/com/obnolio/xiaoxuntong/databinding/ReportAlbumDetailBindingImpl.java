/*
 * Binds the photo list layout and wires one click target, the delete zone, to a ClickHandler
 * variable. The id table fills slots 2 to 6, slot 1 is the delete zone located by its binding tag
 * rather than the id table, and slot 0 is the root. setHandler, or setVariable with
 * BR.clickHandler, stores the handler, sets dirty bit 0x1 and requests a rebind. When bit 0x1 or
 * 0x2 is set, executeBindings installs a reused OnClickListenerImpl that forwards clicks to the
 * handler, or clears the listener if the handler is null.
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
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ReportAlbumDetailBindingImpl extends ReportAlbumDetailBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 2 because slot 1 belongs to the delete zone, which has no entry
        // here.
        sViewsWithIds.put(AppResources.IdRes2.top_bar, 2);
        sViewsWithIds.put(AppResources.IdRes2.tv_class_report_photos_delete_count, 3);
        sViewsWithIds.put(AppResources.IdRes2.iv_class_report_photos_delete_icon, 4);
        sViewsWithIds.put(AppResources.IdRes2.srl_refresh, 5);
        sViewsWithIds.put(AppResources.IdRes2.rv_class_report_photos, 6);
    }

    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Bit 0x1 marks a handler change and 0x2 a full invalidation; either one makes executeBindings
     * reset the delete zone's listener.
     */
    private long dirtyFlags = -1L;

    public ReportAlbumDetailBindingImpl(@Nullable DataBindingComponent _bindingComponent,
                                        @NonNull View root) {
        // 7 slots: the root, the delete zone and the five listed ids.
        this(_bindingComponent, root, mapBindings(_bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ReportAlbumDetailBindingImpl(DataBindingComponent _bindingComponent, View _root,
            Object[] bindings) {
        super(_bindingComponent, _root, 0
            , (ImageView) bindings[4]
            , (LinearLayout) bindings[1]
            , (RecyclerView) bindings[6]
            , (SmartRefreshLayout) bindings[5]
            , (TopBar) bindings[2]
            , (TextView) bindings[3]
            );
        // The delete zone was found through its tag, so the tag is cleared once the view is
        // mapped.
        this.deleteZone.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(_root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setHandler(@Nullable ClickHandler Handler) {
        // Stores the handler, then sets bit 0x1 so the next pass rebinds the listener; the
        // property change is reported before the rebind is scheduled.
        this.handler = Handler;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Reports the change under the property id BR.clickHandler.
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
        // Reads the field once so the null check and the listener use the same handler even if
        // setHandler runs meanwhile.
        ClickHandler handler = this.handler;
        OnClickListenerImpl handlerOnClickAndroidViewViewOnClickListener = null;
        // 0x3 covers both a new handler (0x1) and invalidateAll (0x2); with neither bit set, the
        // current listener is left in place.
        if ((dirtyFlags & 0x3L) != 0) {
            if (handler != null) {
                // One listener instance is created lazily and reused; withHandler retargets it on
                // each pass.
                if (clickListener == null) {
                    clickListener = new OnClickListenerImpl();
                }
                handlerOnClickAndroidViewViewOnClickListener = clickListener.withHandler(handler);
            }
            // With a null handler the local stays null, so this call removes any listener set
            // earlier.
            this.deleteZone.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
        }
    }
    /**
     * Null until the first pass that sees a non-null handler.
     */
    private OnClickListenerImpl clickListener;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the clickHandler id is accepted; the cast throws ClassCastException if the object
        // is not a ClickHandler.
        if (BR.clickHandler == variableId) {
            setHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Adapter from View.OnClickListener to ClickHandler.onClick that holds one handler at a time.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private ClickHandler handler;

        /**
         * Returns null for a null handler, so the caller can pass the result straight to
         * setOnClickListener to clear it; otherwise it returns itself.
         */
        public OnClickListenerImpl withHandler(ClickHandler Handler) {
            this.handler = Handler;
            if (Handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view unchanged. It depends on withHandler having received a
            // non-null handler before the listener was installed.
            this.handler.onClick(arg0);
        }

    }
}
