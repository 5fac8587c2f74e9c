/*
 * Builds one fragment per tab of a NavigatorTabInfo list and keeps the fragments in an array so
 * each tab reuses its own. Subclasses create fragments in getItemByTabInfo, which getItem calls
 * only when that position's slot is empty. Tab ids serve as item ids and tab titles as page
 * titles, and setPrimaryItem records the page being shown.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.chinamobile.mcloud.sdk.base.navigator.NavigatorTabInfo;

import java.util.List;

public abstract class FragmentPagerBaseAdapter extends FragmentPagerAdapter {

    private List<NavigatorTabInfo> mTabList;
    private Fragment[] mFragments;
    private Fragment mCurrentFragment;
    private int mCurrentTabId;

    public FragmentPagerBaseAdapter(FragmentManager fm, List<NavigatorTabInfo> tabList) {
        // With this behavior only the page in view is resumed, and the other pages stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTabList = tabList;
    }

    public FragmentPagerBaseAdapter(FragmentManager fm, List<NavigatorTabInfo> tabList, int currentTabId) {
        this(fm, tabList);
        mCurrentTabId = currentTabId;
    }

    @Override
    public int getCount() {
        return mTabList == null ? 0 : mTabList.size();
    }

    public Fragment[] getFragments() {
        return mFragments == null ? new Fragment[0] : mFragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        NavigatorTabInfo tabInfo = mTabList.get(position);
        // When the tab count changes, a new empty array replaces the old one, so getItemByTabInfo
        // creates every fragment again.
        if (mFragments == null || mFragments.length != mTabList.size()) {
            mFragments = new Fragment[mTabList.size()];
        }
        Fragment fragment = mFragments[position];
        if (fragment == null) {
            fragment = getItemByTabInfo(tabInfo);
        }
        mFragments[position] = fragment;

        return mFragments[position];
    }

    public abstract Fragment getItemByTabInfo(NavigatorTabInfo tabInfo);

    @Override
    public long getItemId(int position) {
        // The tab id becomes the item id, so fragments are matched to tabs by id rather than by
        // position. A position past the end of the list falls back to the position itself.
        return mTabList != null && position < mTabList.size() ? mTabList.get(position).id : position;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTabList != null && position < mTabList.size() ? mTabList.get(position).title : "";
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof Fragment) {
            mCurrentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
