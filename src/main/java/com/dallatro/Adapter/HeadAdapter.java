/*
 * Serves a fixed grid of 20 avatar drawables, one image per cell, for choosing a head picture.
 */
package com.dallatro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallatro.childrenhelp.R;

/**
 * 功能：头像适配器
 */
public class HeadAdapter extends BaseAdapter {
	public static class HodlerView {
		ImageView head_img;
	}

	private Context mcontext;
	private LayoutInflater mInflater;
	// 定义头像数组
	private int[] Headimgs = { R.drawable.boyhead1_bg, R.drawable.tzmh_boyhead2_bg, R.drawable.tzmh_boyhead3_bg, R.drawable.boyhead4_bg, R.drawable.boyhead5_bg, R.drawable.boyhead6_bg, R.drawable.boyhead7_bg, R.drawable.boyhead8_bg, R.drawable.boyhead9_bg, R.drawable.boyhead10_bg,

	R.drawable.girlhead1_bg, R.drawable.girlhead2_bg, R.drawable.girlhead3_bg, R.drawable.girlhead4_bg, R.drawable.girlhead5_bg, R.drawable.girlhead6_bg, R.drawable.girlhead7_bg, R.drawable.girlhead8_bg, R.drawable.girlhead9_bg, R.drawable.girlhead10_bg };

	public HeadAdapter(Context mcontext) {

		this.mcontext = mcontext;
		mInflater = (LayoutInflater) this.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count comes from the array: 10 boy avatars followed by 10 girl avatars, so positions
		// 0–9 are boys and 10–19 are girls.
		return Headimgs.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource ID itself, boxed as an Integer, rather than a view or
		// model object. The position must lie in 0–19.
		return Headimgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView holderView = new HodlerView();
		// A new cell is inflated on every call; convertView is not reused and no holder is stored
		// as a tag.
		convertView = mInflater.inflate(R.layout.tzmh_grid_head_layout, null);

		holderView.head_img = (ImageView) convertView.findViewById(R.id.grid_head_img);
		holderView.head_img.setImageResource(Headimgs[position]);

		return convertView;
	}

}
