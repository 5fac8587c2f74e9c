/*
 * Pages a fixed list of ready-made fragments through LazyFragmentPagerAdapter; the page count, the
 * fragment at each position and the page-to-view match all come straight from that list.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.trans.adapter.LazyFragmentPagerAdapter;

import java.util.List;

public class TabAdapter extends LazyFragmentPagerAdapter {

    private List<CloudSdkBaseFragment> fragmentList;

    public TabAdapter(FragmentManager fm, List<CloudSdkBaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    public Fragment getFragment(int position) {
        return fragmentList.get(position);
    }

    public List<CloudSdkBaseFragment> getFragmentList() {
        return fragmentList;
    }

    @Override
    protected Fragment getItem(ViewGroup container, int position) {
        // Hands back the existing fragment instead of creating one, so each position keeps the
        // same instance.
        return fragmentList.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page view matches an object only when it is that fragment's root view, which exists
        // once the fragment has created its view.
        return ((Fragment) object).getView() == view;
    }

}
