/*
 * Serves a fixed list of screen fragments as pager pages, each titled by the string at the same
 * index in titles, which needs at least as many entries as the fragment list.
 */
package com.obnolio.xiaoxuntong.adapter2;

import android.text.SpannableString;

import androidx.fragment.app.Fragment;

import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	private ArrayList<BaseScreenFragment> fragments = new ArrayList<BaseScreenFragment>();
	private String[] titles;

	public TabPagerAdapter(androidx.fragment.app.FragmentManager fm, ArrayList<BaseScreenFragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	// Returns the page fragment for the given position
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
		// The title is wrapped as a SpannableString without adding any spans.
		return new SpannableString(titles[position]);
	}

}
