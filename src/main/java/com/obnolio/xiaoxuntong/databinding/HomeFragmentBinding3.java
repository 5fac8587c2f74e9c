/*
 * Declares an abstract home-screen binding that holds final references to fifteen views and a
 * bindable click handler. A concrete subclass supplies the views through the constructor and must
 * implement setClickHandler.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.CarouselDiagramPage;
import com.obnolio.xiaoxuntong.widget.ExpandedGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class HomeFragmentBinding3 extends ViewDataBinding {

    @Bindable
    protected ClickHandler viewModel;
    @NonNull
    public final ExpandedGridView expandedGrid;
    @NonNull
    public final LinearLayout bottomLayout;
    @NonNull
    public final WebView webView;
    @NonNull
    public final CarouselDiagramPage carouselBanner;
    @NonNull
    public final LinearLayout bannerLayout;
    @NonNull
    public final GridLayout serviceGrid;
    @NonNull
    public final ImageView serviceIcon;
    @NonNull
    public final LinearLayout serviceLayout;

    @NonNull
    public final LinearLayout noticeLayout;
    @NonNull
    public final LinearLayout newsLayout;
    @NonNull
    public final LinearLayout activityLayout;
    @NonNull
    public final LinearLayout messageLayout;
    @NonNull
    public final LinearLayout contactLayout;

    @NonNull
    public final ImageView moreIcon;


    @NonNull
    public final TopBar topBar;

    /**
     * The parameters come in a different order from the field declarations: expandedGrid and
     * bottomLayout follow moreIcon, and topBar comes last. A subclass must pass views in parameter
     * order, because swapping two views of the same type still compiles and silently fills the
     * wrong fields. localFieldCount goes unchanged to ViewDataBinding.
     */
    protected HomeFragmentBinding3(DataBindingComponent bindingComponent, View root, int localFieldCount
            , WebView webView, CarouselDiagramPage carouselBanner, LinearLayout bannerLayout, GridLayout serviceGrid, ImageView serviceIcon, LinearLayout serviceLayout
            , LinearLayout noticeLayout, LinearLayout newsLayout, LinearLayout activityLayout, LinearLayout messageLayout, LinearLayout contactLayout , ImageView moreIcon, ExpandedGridView expandedGrid, LinearLayout bottomLayout, TopBar topBar) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
        this.carouselBanner = carouselBanner;
        this.bannerLayout = bannerLayout;
        this.serviceGrid = serviceGrid;
        this.serviceIcon = serviceIcon;
        this.serviceLayout = serviceLayout;
        this.noticeLayout = noticeLayout;
        this.newsLayout = newsLayout;
        this.activityLayout = activityLayout;
        this.messageLayout = messageLayout;
        this.contactLayout = contactLayout;
        this.moreIcon = moreIcon;
        this.expandedGrid = expandedGrid;
        this.bottomLayout = bottomLayout;
        this.topBar = topBar;
    }

    public abstract void setClickHandler(@Nullable ClickHandler vm);

}
