/*
 * Backs a list of safe zones, each a string map whose "alias" and "addr" entries fill the name and
 * address text of a freshly inflated row; the caller supplies the list through setSadeZoneList.
 */
package com.dallatro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.childrenhelp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SafeZoneAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> sadeZoneList = new ArrayList<HashMap<String,String>>();
	public SafeZoneAdapter(Context c) {
		this.mcontext = c;
	    mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	public int getCount() {
        return sadeZoneList.size();
	}

	/**
	 * Returns the map itself, so callers see the same keys that getView reads.
	 */
	public Object getItem(int position) {
		return sadeZoneList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class HodlerView {
		final SafeZoneAdapter adapter;

		public HodlerView(SafeZoneAdapter adapter) {
			this.adapter = adapter;
		}

		public ImageView  safe_img;
		public TextView   safeName_txt,safeaddar_txt;

	}
	/**
	 * A new row is inflated on each call; a key missing from the map leaves that TextView without
	 * its value.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
       final HashMap<String, String> safeZoneEntity = sadeZoneList.get(position);
       HodlerView hodlerView = new HodlerView(this);
       View marketItem;
          convertView = mInflater.inflate(R.layout.tzmh_safe_list_item_layout, null);
			marketItem = convertView;
			hodlerView.safeName_txt = (TextView) marketItem.findViewById(R.id.safeName_txt);
			hodlerView.safeaddar_txt = (TextView) marketItem.findViewById(R.id.safeaddar_txt);
			hodlerView.safeName_txt.setText(safeZoneEntity.get("alias"));
			hodlerView.safeaddar_txt.setText(safeZoneEntity.get("addr"));
		return convertView;
	}
	/**
	 * Returns the live list, so any change a caller makes shows up after notifyDataSetChanged().
	 */
	public ArrayList<HashMap<String, String>> getSadeZoneList() {
		return sadeZoneList;
	}
	/**
	 * Replaces the list reference rather than copying it; later changes to the passed list change
	 * the adapter's data.
	 */
	public void setSadeZoneList(ArrayList<HashMap<String, String>> sadeZoneList) {
		this.sadeZoneList = sadeZoneList;
	}
	
}
