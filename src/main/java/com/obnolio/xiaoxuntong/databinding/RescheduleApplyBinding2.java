package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.BR;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * Binding for reschedule_apply. The four choice rows (slots 1 to 4) and the commit button (slot 5)
 * get the click handler.
 */
public class RescheduleApplyBinding2 extends RescheduleApplyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.ll_select_class, 1);
        sViewsWithIds.put(AppResources.IdRes2.ll_select_subject, 2);
        sViewsWithIds.put(AppResources.IdRes2.ll_select_time, 3);
        sViewsWithIds.put(AppResources.IdRes2.ll_select_teacher, 4);
        sViewsWithIds.put(AppResources.IdRes2.tv_commit_apply, 5);
        sViewsWithIds.put(AppResources.IdRes2.top_bar, 6);
        sViewsWithIds.put(AppResources.IdRes2.tv_class, 7);
        sViewsWithIds.put(AppResources.IdRes2.tv_subject, 8);
        sViewsWithIds.put(AppResources.IdRes2.tv_lesson, 9);
        sViewsWithIds.put(AppResources.IdRes2.tv_teacher, 10);
    }

    @NonNull
    private final View[] clickables;

    /** Dirty bits: 0x1 the click handler, 0x2 a full rebind. */
    private long mDirtyFlags = -1L;

    public RescheduleApplyBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private RescheduleApplyBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[7]
                , (TextView) bindings[9]
                , (TextView) bindings[8]
                , (TextView) bindings[10]
                , (TopBar) bindings[6]
        );
        this.clickables = new View[] {(View) bindings[1], (View) bindings[2], (View) bindings[3], (View) bindings[4], (View) bindings[5]};
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickHandler(@Nullable ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ClickHandler handler = this.clickHandler;
        if ((dirtyFlags & 0x3L) != 0) {
            View.OnClickListener listener = handler == null ? null : handler::onClick;
            for (View view : clickables) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.clickHandler == variableId) {
            setClickHandler((ClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
