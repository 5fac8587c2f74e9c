package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.tablayout.TabLayout;

/**
 * Views of the leave home layout (activity_ask_leave): top bar, tabs and pager, plus the flag that
 * tells whether the user's school is a K12 one.
 */
public abstract class BaseBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final TopBar topBar;
    @NonNull
    public final ViewPager viewPager;

    @Bindable
    protected Boolean flag;

    protected BaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TabLayout tabLayout, TopBar topBar, ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.tabLayout = tabLayout;
        this.topBar = topBar;
        this.viewPager = viewPager;
    }

    public abstract void setFlag(@Nullable Boolean flag);
}
