/*
 * Pages through a list of fragments supplied by the caller, using a parallel array of titles. Page
 * i shows fragments[i] titled titles[i], so titles needs at least as many entries as there are
 * fragments.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.text.SpannableString;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

import java.util.ArrayList;

public class FragmentTitlePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	
	private  ArrayList<BaseScreenFragment> fragments = new ArrayList<BaseScreenFragment>();
    private  String[] titles;
	
	/**
	 * The given list replaces the default empty one and is kept by reference.
	 */
	public FragmentTitlePagerAdapter(FragmentManager fm, ArrayList<BaseScreenFragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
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
        // Wraps the plain title in a SpannableString; a position past the end of titles throws
        // ArrayIndexOutOfBoundsException.
        SpannableString sb = new SpannableString(titles[position]);
        return sb;
    }

}
