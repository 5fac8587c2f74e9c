/*
 * Does the same job as TabPagerAdapter for the leave screens, but holds BaseScreenFragment pages
 * and a String array of titles. Both are kept by reference, and titles are indexed by page
 * position, so the array needs an entry for every fragment.
 */
package com.obnolio.xiaoxuntong.adapter.leave;

import android.text.SpannableString;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

import java.util.ArrayList;

public class LeaveTabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseScreenFragment> fragments = new ArrayList<>();
    private String[] titles;

    public LeaveTabPagerAdapter(FragmentManager supportFragmentManager, ArrayList<BaseScreenFragment> fragments, String[] tabTitles) {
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
        // The plain title is wrapped in a SpannableString with no spans.
        SpannableString sp = new SpannableString(titles[position]);
        return sp;
    }

}
