package com.obnolio.xiaoxuntong.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.BR;
import com.obnolio.xiaoxuntong.widget.CarouselDiagramPage;
import com.obnolio.xiaoxuntong.widget.ExpandedGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * Binding for new_ui_resources_screen. The screen sets its own click listeners, so the handler is
 * only stored.
 */
public class NewUiResourcesScreenBinding extends HomeFragmentBinding3 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(AppResources.IdRes2.web_view, 1);
        sViewsWithIds.put(AppResources.IdRes2.carousel_banner, 2);
        sViewsWithIds.put(AppResources.IdRes2.banner_layout, 3);
        sViewsWithIds.put(AppResources.IdRes2.service_grid, 4);
        sViewsWithIds.put(AppResources.IdRes2.service_icon, 5);
        sViewsWithIds.put(AppResources.IdRes2.service_layout, 6);
        sViewsWithIds.put(AppResources.IdRes2.notice_layout, 7);
        sViewsWithIds.put(AppResources.IdRes2.news_layout, 8);
        sViewsWithIds.put(AppResources.IdRes2.activity_layout, 9);
        sViewsWithIds.put(AppResources.IdRes2.message_layout, 10);
        sViewsWithIds.put(AppResources.IdRes2.contact_layout, 11);
        sViewsWithIds.put(AppResources.IdRes2.more_icon, 12);
        sViewsWithIds.put(AppResources.IdRes2.expanded_grid, 13);
        sViewsWithIds.put(AppResources.IdRes2.bottom_layout, 14);
        sViewsWithIds.put(AppResources.IdRes2.top_bar, 15);
    }

    private long mDirtyFlags = -1L;

    public NewUiResourcesScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private NewUiResourcesScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (WebView) bindings[1]
                , (CarouselDiagramPage) bindings[2]
                , (LinearLayout) bindings[3]
                , (GridLayout) bindings[4]
                , (ImageView) bindings[5]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[11]
                , (ImageView) bindings[12]
                , (ExpandedGridView) bindings[13]
                , (LinearLayout) bindings[14]
                , (TopBar) bindings[15]
        );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickHandler(@Nullable ClickHandler vm) {
        this.viewModel = vm;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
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
