/*
 * Binds a list of SMSThreads to list rows and records which rows are picked by storing their
 * positions in selectLists. getView inflates a row or reuses one, keeps the row's child views in
 * an SMSViewHolder tag, and then setHolder fills in the name, message count, checkbox and snippet.
 * Checkbox taps go to the click event's clickCheckBox with the row position. setSelect and
 * setSelectAll change selectLists and each thread's select flags, then redraw the list. Because
 * picks are stored by position, setThreadLists leaves the old positions in selectLists until clear
 * or setSelectAll is called.
 */
package com.chinamobile.mcloud.sdk.backup.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.activity.ShowCloudThreadActivity;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class SMSThreadShowAdapter extends BaseAdapter {

	/**
	 * Rows in display order; the constructor and setThreadLists never leave this null.
	 */
	private List<SMSThreads> sMSThreadList;// 线程集合
	/**
	 * Row positions of picked threads, in the order they were picked; getSelect and getSelectID
	 * map them back through sMSThreadList.
	 */
	private List<Integer> selectLists;// 勾选线程集合
	private Context mContext;
	private boolean showCheckBox = true;// 是否显示复选框
	private ShowCloudThreadActivity.OnClickEvent clickEvent;
	/**
	 * When false, a picked row shows the deleting text while ShowSMSUtil reports that a delete is
	 * running.
	 */
	private boolean mIsLocal= true;
	public SMSThreadShowAdapter(Context context, List<SMSThreads> sMSThreadList, ShowCloudThreadActivity.OnClickEvent clickEvent, boolean showCheckBox,boolean isLocal) {
		this.sMSThreadList = sMSThreadList;
		mContext = context;
		this.clickEvent = clickEvent;
		this.showCheckBox = showCheckBox;
		this.mIsLocal = isLocal;
		// A null list is replaced by an empty one so that getCount, getView and the select methods
		// can index it.
		if (this.sMSThreadList==null) {
			this.sMSThreadList=new ArrayList<SMSThreads>();
		}
		selectLists = new ArrayList<Integer>();
	}

	/**
	 * Fills one row for the given position. Every visual state is set on each call because a
	 * recycled holder may still carry values from another row.
	 */
	private void setHolder(final int position, SMSViewHolder holder){
		SMSThreads phone = sMSThreadList.get(position);
		holder.getTvPhoneNumber().setText(phone.getPersonName());
		// The count is shown only for a thread that has a name and more than one message; for
		// example, 3 messages shows "  (3)".
		if (phone.getPersonName() != null) {
			if (phone.getMessageCount() > 1) {
				holder.getTvPhoneNumberCount().setVisibility(View.VISIBLE);
				holder.getTvPhoneNumberCount().setText("  (" + phone.getMessageCount() + ")");
			} else {
				holder.getTvPhoneNumberCount().setVisibility(View.GONE);
			}
		} else {
			holder.getTvPhoneNumberCount().setVisibility(View.GONE);
		}
		// The checkbox takes no clicks or focus, so taps fall to the surrounding select layout
		// instead.
		holder.getCbSelect().setFocusable(false);
		holder.getVSelect().setEnabled(false);
		holder.getCbSelect().setClickable(false);
		if (showCheckBox) {
			holder.getSelectLayout().setVisibility(View.VISIBLE);
			// With the checkbox shown the right padding is 0 dp; without it the right padding is
			// 15 dp.
			holder.getThreadLayout().setPadding(SystemUtil.dip2px(mContext, 15), SystemUtil.dip2px(mContext, 5), SystemUtil.dip2px(mContext, 0), SystemUtil.dip2px(mContext,3));
			// With nothing picked, the checkbox state is reset through setState(null). Otherwise
			// it starts unchecked, and the loop below checks it when this position is in
			// selectLists.
			if (selectLists == null || selectLists.isEmpty()) {
				holder.getCbSelect().setState(null);
			} else {
				holder.getCbSelect().setChecked(false);
			}
			holder.getVSelect().setEnabled(false);
			holder.getVSelect().setVisibility(View.VISIBLE);
			for (Integer id : selectLists) {
				if (id == position) {
					holder.getCbSelect().setChecked(true);
					holder.getVSelect().setEnabled(true);
				}
			}
			// A thread flagged as fully or half selected is also shown checked, even when its
			// position is not in selectLists.
			if (sMSThreadList.get(position).isSelectAll() || sMSThreadList.get(position).isSelectHalf()) {
				holder.getCbSelect().setChecked(true);
				holder.getVSelect().setEnabled(true);
			}
			if (!sMSThreadList.get(position).isSelectAll() && !sMSThreadList.get(position).isSelectHalf()) {
				holder.getCbSelect().setBackgroundColor(Color.TRANSPARENT);
			}
			// The listener captures this row's position and is set again on every bind, so a
			// recycled row reports its new position.
			holder.getSelectLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickEvent.clickCheckBox(position);
				}
			});
		} else {
			holder.getThreadLayout().setPadding(SystemUtil.dip2px(mContext, 15), SystemUtil.dip2px(mContext, 5), SystemUtil.dip2px(mContext, 15), SystemUtil.dip2px(mContext,3));
			holder.getSelectLayout().setVisibility(View.GONE);
		}
		// While a delete runs on cloud data, picked rows show the deleting text instead of the
		// snippet; an empty snippet falls back to the no-title string.
		if(ShowSMSUtil.isDeling()&&selectLists.contains(position)&&!mIsLocal){
			holder.getTvInfo().setText("删除中...");
		}else {
			if (!ShowSMSUtil.isEmpty(phone.getSnippet())) {
				holder.getTvInfo().setText(phone.getSnippet());
			} else {
				holder.getTvInfo().setText(mContext.getResources().getString(R.string.sms_mms_no_title));
			}
		}
	}

	/**
	 * Drops all picks without touching the per-thread select flags, then redraws.
	 */
	public void clear() {
		selectLists.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sMSThreadList == null ? -1 : sMSThreadList.size();
	}

	@Override
	public Object getItem(int position) {
		return sMSThreadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取选中的短信线程
	 */
	public List<SMSThreads> getSelect() {
		// Each stored position is looked up in the current thread list, so every position must
		// still be in range.
		List<SMSThreads> mSelectLists = new ArrayList<SMSThreads>();
		for (Integer id : selectLists) {
			mSelectLists.add(sMSThreadList.get(id));
		}
		return mSelectLists;
	}
	
	/**
	 * 获取选中的短信ID集合
	 */
	public List<Integer> getSelectID() {
		List<Integer> mSelectLists = new ArrayList<Integer>();
		for (Integer id : selectLists) {
			// Returns thread ids, not positions, in pick order.
			mSelectLists.add(sMSThreadList.get(id).getThreadId());
		}
		return mSelectLists;
	}

	/**
	 * 获取选中SMS的位置集合
	 */
	public List<Integer> getSelectPostion() {
		// Returns the live list, so any change the caller makes also changes the adapter's
		// selection.
		return selectLists;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A position past the end returns the given view unchanged, which may be null.
		if (position >= sMSThreadList.size()) {
			return convertView;
		}
		SMSViewHolder holder = null;
		// Any exception during inflating or binding is printed, and the view is returned as it is.
		try {
			if (convertView != null) {
				holder = (SMSViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(mContext, R.layout.adapter_sms_thread_show, null);
				holder = new SMSViewHolder();
				holder.setTvPhoneNumber((TextView) convertView.findViewById(R.id.tv_phonenumber));
				holder.setTvPhoneNumberCount((TextView) convertView.findViewById(R.id.tv_phonenumber_count));
				holder.setThreadLayout((LinearLayout) convertView.findViewById(R.id.cb_thread_show));
				holder.setTvInfo((TextView) convertView.findViewById(R.id.tv_info));
				holder.setSelectLayout((LinearLayout) convertView.findViewById(R.id.cb_selector_layout));
				holder.setCbSelect((IndeterminateCheckBox) convertView.findViewById(R.id.cb_selector));
				holder.setVSelect(convertView.findViewById(R.id.imgState));
				holder.setLlFailSMS((LinearLayout) convertView.findViewById(R.id.ll_fail_info));
				holder.setTvFailSMS((TextView) convertView.findViewById(R.id.tv_fail_info));
				// The holder is stored as the view tag so that later calls with this convertView
				// skip the findViewById lookups.
				convertView.setTag(holder);
			}
			setHolder(position, holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 是否显示复选按钮
	 * 
	 * @param isShow
	 *            true:显示; false:不显示
	 */
	public void isShowCheck(boolean isShow) {
		// Takes effect on the next redraw; this method does not call notifyDataSetChanged.
		showCheckBox = isShow;
	}

	/**
	 * 设置选中
	 * 
	 * @return true ：选中；false ：未选中
	 */
	public boolean setSelect(int position) {
		// Clears the thread's full and half flags so that its checkbox state comes only from
		// selectLists. Example: with position 2 already picked, the call removes it and returns
		// false; calling again adds 2 and returns true.
		sMSThreadList.get(position).setSelectAll(false);
		sMSThreadList.get(position).setSelectHalf(false);
		// indexOf finds where the value sits, and remove(int) removes by index, so the index is
		// passed rather than the position.
		int selectId = selectLists.indexOf(position);
		if (selectId != -1) {// 如果存在，则删除选中
			selectLists.remove(selectId);
			notifyDataSetChanged();
			return false;
		}
		selectLists.add(position);
		notifyDataSetChanged();
		return true;
	}

	/**
	 * 设置全选
	 * 
	 * @return 选中的线程数量
	 * @param flag
	 *            true:全选 ; false:不选
	 */
	public int setSelectAll(boolean flag) {
		// Either way every thread's full and half flags are cleared. With flag true, every
		// position from 0 to size-1 is added, so 5 threads returns 5; false returns 0.
		selectLists.clear();
		if (flag) {
			for (int i = 0; i < sMSThreadList.size(); i++) {
				sMSThreadList.get(i).setSelectAll(false);
				sMSThreadList.get(i).setSelectHalf(false);
				selectLists.add(i);
			}
		} else {
			for (int i = 0; i < sMSThreadList.size(); i++) {
				sMSThreadList.get(i).setSelectAll(false);
				sMSThreadList.get(i).setSelectHalf(false);
			}
		}
		notifyDataSetChanged();
		return selectLists.size();
	}

	/**
	 * 设置选中的位置
	 */
	public void setSelectedList(List<Integer> selectedList) {
		// Keeps the given list itself, without copying it, and does not redraw.
		selectLists = selectedList;
	}

	/**
	 * 设置短信线程list
	 */
	public void setThreadLists(List<SMSThreads> sMSThreadList) {
		try {
			// selectLists is left as it is, so stored positions now point at rows of the new list.
			this.sMSThreadList = sMSThreadList;
			if (this.sMSThreadList==null) {
				this.sMSThreadList=new ArrayList<SMSThreads>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

}
