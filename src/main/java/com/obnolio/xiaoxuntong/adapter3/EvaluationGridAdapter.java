/*
 * Feeds a grid of nine fixed evaluation icons, each drawn with a checkbox, where only the cell
 * whose index equals selectedPosition is checked. Callers read and change the selection through
 * the getter and setter. getView recycles cells through EvaluationGridHolder and sets the icon and
 * check state on every call.
 */
package com.obnolio.xiaoxuntong.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

public class EvaluationGridAdapter extends BaseAdapter {

	public int[] icons = {AppResources.DrawableRes.icon_evaluation_1, AppResources.DrawableRes.icon_evaluation_2,
			AppResources.DrawableRes.icon_evaluation_3, AppResources.DrawableRes.icon_evaluation_4,
			AppResources.DrawableRes.icon_evaluation_5, AppResources.DrawableRes.icon_evaluation_6,
			AppResources.DrawableRes.icon_evaluation_7, AppResources.DrawableRes.icon_evaluation_8,
			AppResources.DrawableRes.icon_evaluation_9};
	private LayoutInflater inflater;
	/**
	 * -1 matches no index, so no cell starts checked.
	 */
	private int selectedPosition = -1;

	public EvaluationGridAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Stores the index only. Cells already drawn keep their old check state until the grid redraws
	 * them, for example after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EvaluationGridHolder holder;
		View view;
		if (convertView == null) {
			holder = new EvaluationGridHolder();
			view = inflater.inflate(AppResources.LayoutRes.evaluation_grid_item, parent, false);
			holder.icon = (ImageView) view.findViewById(AppResources.IdRes2.msg_item_pic);
			holder.checkBox = (CheckBox) view.findViewById(AppResources.IdRes2.chk_msg_item);
			// The checkbox drawable is chosen from the theme only when a cell is inflated, so a
			// recycled cell keeps the drawable picked at its first inflation.
			holder.checkBox
					.setButtonDrawable(UserInfoManager.getInstance().getUserInfo().themeType == 1 ? AppResources.DrawableRes.pictures_select_icon_blue : AppResources.DrawableRes.checkbox_evaluation);
			view.setTag(holder);
		} else {
			holder = (EvaluationGridHolder) convertView.getTag();
			view = convertView;
		}
		holder.icon.setImageResource(icons[position]);
		// Both branches are needed because a recycled cell still carries the check state of the
		// position it last showed.
		if (position == selectedPosition) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return view;
	}

	public class EvaluationGridHolder {

		public ImageView icon;
		public CheckBox checkBox;

	}

}
