/*
 * Feeds a ViewPager a fixed list of fragments and a matching list of tab titles, both kept by
 * reference from the constructor. The page count follows the fragment list, and each title is read
 * at the same index, so titles needs at least as many entries as fragments.
 */
package com.obnolio.xiaoxuntong.adapter;

import android.text.SpannableString;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> fragments, List<String> tabTitles) {
        super(supportFragmentManager);
        this.fragments = fragments;
        this.titles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The title is wrapped in a SpannableString with no spans added, so it shows unstyled.
        SpannableString sp = new SpannableString(titles.get(position));
        return sp;
    }

}
