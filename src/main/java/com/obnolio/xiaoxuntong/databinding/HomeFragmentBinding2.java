/*
 * Declares the views a home-screen data binding exposes and the click handler variable that a
 * concrete subclass binds. A subclass maps the inflated layout into an array, casts each entry and
 * passes the results to the constructor, which stores them once. The fields are final, so a
 * binding always points at the views of the one layout it was built for. The handler is changed
 * only through the abstract setHandler, which the subclass implements to record the change and
 * schedule a rebind.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.widget.CarouselDiagramPage;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract class HomeFragmentBinding2 extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager homeTabViewPager;

    @NonNull
    public final CarouselDiagramPage lunboPage;

    @NonNull
    public final ScrollView mainScrollView;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final TextView schoolNameTv;

    @NonNull
    public final SmartRefreshLayout srlRefresh;

    @NonNull
    public final ImageView teacherMsgsIv;

    @NonNull
    public final RelativeLayout menuLayout;

    @NonNull
    public final RelativeLayout titleZone;

    @NonNull
    public final TextView topicUnreadMsg;

    /**
     * Bindable, so a change to it can be announced by property id. The shown subclass writes it in
     * setHandler and reads it again each time a click arrives.
     */
    @Bindable
    protected ClickHandler handler;

    /**
     * Parameters arrive in the same order as the fields, and each one is assigned as is. None is
     * checked for null, so the caller must supply every view despite the NonNull marks.
     */
    protected HomeFragmentBinding2(DataBindingComponent dataBindingComponent, View rootView, int bindingTarget,
                                   TabLayout tabLayout, ViewPager homeTabViewPager,
                                   CarouselDiagramPage lunboPage, ScrollView mainScrollView, ImageView leftIcon,
                                   ImageView rightIcon, TextView schoolNameTv, SmartRefreshLayout srlRefresh,
                                   ImageView teacherMsgsIv, RelativeLayout menuLayout, RelativeLayout titleZone, TextView topicUnreadMsg) {
        super(dataBindingComponent, rootView, bindingTarget);
        this.tabLayout = tabLayout;
        this.homeTabViewPager = homeTabViewPager;
        this.lunboPage = lunboPage;
        this.mainScrollView = mainScrollView;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.schoolNameTv = schoolNameTv;
        this.srlRefresh = srlRefresh;
        this.teacherMsgsIv = teacherMsgsIv;
        this.menuLayout = menuLayout;
        this.titleZone = titleZone;
        this.topicUnreadMsg = topicUnreadMsg;
    }

    public abstract void setHandler(@Nullable ClickHandler handler);
}
