/*
 * Supplies ViewPager pages for a list of navigator tabs held by the base adapter, building one
 * fragment per tab from the tab's id. The base adapter keeps the tab list and calls
 * getItemByTabInfo when it needs a page.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.chinamobile.mcloud.sdk.base.base.FragmentPagerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.navigator.NavigatorTabInfo;
import com.chinamobile.mcloud.sdk.main.fragment.MoreDocumentFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreMusicFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreOtherFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MorePictureFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreVideoFragment;

import java.util.List;

public class MainFragmentViewPagerAdapter extends FragmentPagerBaseAdapter {
    public MainFragmentViewPagerAdapter(FragmentManager fm, List<NavigatorTabInfo> mList) {
        super(fm, mList);
    }


    /**
     * The id is narrowed to int before the switch. Ids 1 to 5 map to picture, video, music,
     * document and other fragments, and any other id gets an empty plain Fragment. A new instance
     * is created on every call.
     */
    @Override
    public Fragment getItemByTabInfo(NavigatorTabInfo mData) {
        Fragment fragment;
        switch ((int) mData.id){
            case 1:
                fragment = new MorePictureFragment();
                break;
            case 2:
                fragment = new MoreVideoFragment();
                break;
            case 3:
                fragment = new MoreMusicFragment();
                break;
            case 4:
                fragment = new MoreDocumentFragment();
                break;
            case 5:
                fragment = new MoreOtherFragment();
                break;
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }
}
