/*
 * Binds a detail layout, rooted at a RelativeLayout, through the fields of
 * RescheduleDetailBinding, and routes taps on five buttons to the presenter. The constructor asks
 * mapBindings for sixteen slots and passes fifteen views to the superclass. It clears the tags on
 * the five buttons and builds one IndexedClickListener per button with indices 1 to 5.
 * executeBindings attaches those listeners whenever the full-rebind bit 0x2 is set. onItemClick
 * forwards each tap to whichever presenter is current at that moment.
 */
package com.obnolio.xiaoxuntong.databinding;

import com.obnolio.xiaoxuntong.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.click.IndexedClickListener;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class SubstituteApplyBindingImpl extends RescheduleDetailBinding implements IndexedClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Bit 0x1 marks a presenter change and bit 0x2 a full rebind. The initial -1 keeps pending
     * work reported until invalidateAll replaces it with 0x2.
     */
    private long dirtyFlags = -1L;

    /**
     * Each listener is created once and reused by every pass; field order is irrelevant because
     * each listener carries its own index.
     */
    @Nullable
    private final View.OnClickListener clickListener4;
    @Nullable
    private final View.OnClickListener clickListener5;
    @Nullable
    private final View.OnClickListener clickListener1;
    @Nullable
    private final View.OnClickListener clickListener3;
    @Nullable
    private final View.OnClickListener clickListener2;

    static {
        viewsWithIds = new SparseIntArray();
        // These IDs fill slots 6 to 15. Slots 1 to 5 have no entry and are found by their binding
        // tags, and slot 0 is the root, giving 16 in all.
        viewsWithIds.put(AppResources.IdRes2.top_bar, 6);
        viewsWithIds.put(AppResources.IdRes2.iv_status, 7);
        viewsWithIds.put(AppResources.IdRes2.tv_class_name, 8);
        viewsWithIds.put(AppResources.IdRes2.tv_apply_subject, 9);
        viewsWithIds.put(AppResources.IdRes2.tv_apply_person, 10);
        viewsWithIds.put(AppResources.IdRes2.tv_substitute_teacher, 11);
        viewsWithIds.put(AppResources.IdRes2.tv_status, 12);
        viewsWithIds.put(AppResources.IdRes2.tv_schedule_time, 13);
        viewsWithIds.put(AppResources.IdRes2.ll_apply, 14);
        viewsWithIds.put(AppResources.IdRes2.ll_handle_apply, 15);
    }

    public SubstituteApplyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the array length: the root, five tagged buttons and ten ID-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includes, viewsWithIds));
    }

    private SubstituteApplyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts pick slots by number to match the superclass parameter order; a slot holding a
        // view of another type would throw ClassCastException here.
        super(bindingComponent, root, 0
                , (View) bindings[7]
                , (LinearLayout) bindings[14]
                , (LinearLayout) bindings[15]
                , (TopBar) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (TextView) bindings[1]
                , (TextView) bindings[8]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (TextView) bindings[5]
                , (TextView) bindings[13]
                , (TextView) bindings[12]
                , (TextView) bindings[11]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the tags by which mapBindings found the five buttons.
        this.fourthButton.setTag(null);
        this.firstButton.setTag(null);
        this.thirdButton.setTag(null);
        this.secondButton.setTag(null);
        this.fifthButton.setTag(null);
        setRootTag(root);
        // listeners
        clickListener4 = new IndexedClickListener(this, 4);
        clickListener5 = new IndexedClickListener(this, 5);
        clickListener1 = new IndexedClickListener(this, 1);
        clickListener3 = new IndexedClickListener(this, 3);
        clickListener2 = new IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final void onItemClick(int sourceId, View source) {
        // Copied to a local so that a concurrent setPresenter cannot change it between the null
        // check and the call.
        final ClickHandler presenter = this.presenter;
        // All five cases do the same thing. A tap on fourthButton arrives as sourceId 4 and calls
        // presenter.onClick with that button's view, so the handler must tell buttons apart by the
        // view. An index outside 1 to 5 is ignored, and a null presenter silences taps without
        // detaching the listeners.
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
            case 3: {
                if ((presenter != null ? true : false)) {
                    presenter.onClick(source);
                }
                break;
            }
            case 4: {
                if ((presenter != null ? true : false)) {
                    presenter.onClick(source);
                }
                break;
            }
            case 5: {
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
        // pass sees 0x1 & 0x2 == 0, so the listeners are left in place, yet the new presenter
        // still gets the next tap.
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
        // Only the full-rebind bit attaches the five listeners. They are the same objects every
        // time, so repeating this is harmless.
        if ((dirtyFlags & 0x2L) != 0) {
            this.fourthButton.setOnClickListener(clickListener4);
            this.firstButton.setOnClickListener(clickListener1);
            this.thirdButton.setOnClickListener(clickListener3);
            this.secondButton.setOnClickListener(clickListener2);
            this.fifthButton.setOnClickListener(clickListener5);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags; a pending 0x1 is covered because the 0x2 pass
            // does all the work this binding performs.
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
