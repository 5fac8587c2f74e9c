/*
 * Shows scanned devices as list rows, each with the device name and a radio button, and keeps one
 * selection across the rows. The selection lives in states, keyed by row position as a string. A
 * click clears every entry and then stores the clicked row. While nothing is checked yet, getView
 * preselects the row whose name equals the name given to the constructor.
 */
package com.valnerel.valneRelDriver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnerel.valneRelDriver.ResourceIds.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceListAdapter extends BaseAdapter {
	private Context cxt = null;
	private ArrayList<ScannedDevice> items = null;
	private LayoutInflater mInflater = null;
	private String savedName = "";
	/**
	 * Holds the checked flag for each row, keyed by String.valueOf(position); getView adds an
	 * entry for every row it builds.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	// 构造函数
	//
	public DeviceListAdapter(Context c, ArrayList<ScannedDevice> list, String name) {
		this.cxt = c;
		this.items = list;
		this.savedName = name;
		mInflater = LayoutInflater.from(cxt);
	}

	public ArrayList<ScannedDevice> getItems() {
		return items;
	}

	/**
	 * Returns the position parsed from the key marked true, or -1 when no entry is true or the map
	 * is empty.
	 */
	public int getCheckedPosition() {
		int pos = -1;
		for (String key : states.keySet()) {
			if (states.get(key)) {
				pos = Integer.parseInt(key);
			}
		}
		return pos;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"InflateParams", "ViewHolder"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call; convertView is not reused.
		View v = mInflater.inflate(ResourceIds.LayoutIds.item_devicelist, null);
		ScannedDevice sd = items.get(position);
		TextView tv = (TextView) v.findViewById(ViewIds.tv);
		final RadioButton rb = (RadioButton) v.findViewById(ViewIds.rb);
		tv.setText(sd.getName());

		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing every entry first keeps at most one row checked. notifyDataSetChanged
				// then rebuilds the rows, so the radio buttons follow the map.
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				states.put(String.valueOf(position), rb.isChecked());
				DeviceListAdapter.this.notifyDataSetChanged();
			}
		});

		boolean status = false;
		boolean hasChecked = false;
		for (String key : states.keySet()) {
			if (states.get(key)) {
				hasChecked = true;
			}
		}
		// The saved name preselects a row only while no row is checked, so once the user picks
		// another row it does not take the selection back.
		if (savedName.equals(sd.getName()) && !hasChecked) {
			states.put(String.valueOf(position), true);
		}
		if ((null != states.get(String.valueOf(position))) && states.get(String.valueOf(position))) {
			status = true;
		} else {
			states.put(String.valueOf(position), false);
		}
		rb.setChecked(status);
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

} // end DeviceListAdapter
