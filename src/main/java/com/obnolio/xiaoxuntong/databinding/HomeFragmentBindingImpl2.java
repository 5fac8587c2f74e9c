/*
 * Binds the home-screen layout: it locates views by id or layout tag, hands them to the base
 * class, and routes taps on the left icon, right icon and menu layout to the current click
 * handler. Three indexed listeners share this object as their callback and are told apart only by
 * the number each was built with. A dirty-flag word, guarded by the object's lock, records what
 * needs rebinding. executeBindings takes and clears that word, and it attaches the listeners only
 * when the full-invalidation bit is set.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.CarouselDiagramPage;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeFragmentBindingImpl2 extends HomeFragmentBinding2 implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots in the bindings array; for example R.id.home_tab_layout goes to slot
     * 11, which the constructor casts to TabLayout. Slots 0 to 3 have no entry here, so those
     * views are picked up by their layout tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.srl_refresh, 4);
        sViewsWithIds.put(R.id.main_scroll_view, 5);
        sViewsWithIds.put(R.id.title_zone, 6);
        sViewsWithIds.put(R.id.school_name_tv, 7);
        sViewsWithIds.put(R.id.teacher_msgs_iv, 8);
        sViewsWithIds.put(R.id.topic_unread_msg, 9);
        sViewsWithIds.put(R.id.lunbo_page, 10);
        sViewsWithIds.put(R.id.home_tab_layout, 11);
        sViewsWithIds.put(R.id.home_tab_view_pager, 12);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener leftIconListener;
    @Nullable
    private final android.view.View.OnClickListener rightIconListener;
    @Nullable
    private final android.view.View.OnClickListener menuListener;
    /**
     * Bit 0x2 means a full rebind and bit 0x1 means the handler changed. The initial -1 sets every
     * bit, but the constructor replaces it with 0x2 at once through invalidateAll.
     */
    private long dirtyFlags = -1L;

    public HomeFragmentBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private HomeFragmentBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TabLayout) bindings[11],
                (ViewPager) bindings[12], (CarouselDiagramPage) bindings[10], (ScrollView) bindings[5], (ImageView) bindings[3],
                (ImageView) bindings[1], (TextView) bindings[7], (SmartRefreshLayout) bindings[4],
                (ImageView) bindings[8], (RelativeLayout) bindings[2], (RelativeLayout) bindings[6],
                (TextView) bindings[9]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // The tags on the views found by tag are cleared once they have been mapped, and
        // setRootTag then records this binding on the root view.
        this.rootLayout.setTag(null);
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.menuLayout.setTag(null);
        setRootTag(root);
        // listeners
        leftIconListener = new IndexedClickListener(this, 3);
        rightIconListener = new IndexedClickListener(this, 1);
        menuListener = new IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a setHandler call that runs
            // during this pass sets a fresh bit and leads to another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ClickHandler handler = this.handler;

        // click listeners are attached only on a full invalidation
        if ((dirtyFlags & 0x2L) != 0) {
            // A handler change alone (bit 0x1) reattaches nothing. A new handler still takes
            // effect, because the listeners look up the handler at tap time.
            this.leftIcon.setOnClickListener(leftIconListener);
            this.rightIcon.setOnClickListener(rightIconListener);
            this.menuLayout.setOnClickListener(menuListener);
        }
    }

    // callback impls
    @Override
    public final void onItemClick(int position, View clickedView) {
        // All three positions do the same thing: read the handler once and pass the tapped view to
        // it, or ignore the tap when no handler is set. A position the constructor did not create
        // falls to default and is dropped.
        switch (position) {
            case 1: {
                // localize variables for thread safety
                ClickHandler handler = this.handler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onClick(clickedView);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                ClickHandler handler = this.handler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onClick(clickedView);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                ClickHandler handler = this.handler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onClick(clickedView);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setHandler(@Nullable ClickHandler Handler) {
        this.handler = Handler;
        synchronized (this) {
            // Only the 0x1 bit is added, so hasPendingBindings reports true until the next pass
            // clears it.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any other variable id, so the caller knows this layout has no such
        // variable. A value of the wrong type would fail the cast.
        if (BR.clickHandler == variableId) {
            setHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change ever triggers a rebind.
        return false;
    }
}
