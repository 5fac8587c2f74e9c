/*
 * Shows a parent's sign-in tasks as cards with creation time, title, weekday cycle, days remaining
 * and a sign-in button. The button's look and enabled state follow the task's check-in flag.
 * Unlike the adapters that take a list by reference, this one owns its task list: addTasks creates
 * it on first use and appends to it, and clearTasks empties it. Clicks on a card or on the button
 * pass the row's task to one of two optional listeners set from outside.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentMainTaskInfo;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignInParentAdapter extends BaseAdapter {
	private List<AckSignInParentMainTaskInfo.Data.Task> tasks;

	/**
	 * Either listener may stay null, and a click then does nothing. They are read when the click
	 * happens, so setting them after rows exist still takes effect.
	 */
	private OnCardClickListener cardClickListener;
	private OnSignInClickListener signInClickListener;

	public interface OnCardClickListener {
		void onCardClick(AckSignInParentMainTaskInfo.Data.Task task);
	}

	public interface OnSignInClickListener {
		void onSignInClick(AckSignInParentMainTaskInfo.Data.Task task);
	}

	public void clearTasks() {
		if (tasks != null) {
			tasks.clear();
		}
	}

	public void setCardClickListener(OnCardClickListener cardClickListener) {
		this.cardClickListener = cardClickListener;
	}

	public void setSignInClickListener(OnSignInClickListener signInClickListener) {
		this.signInClickListener = signInClickListener;
	}

	/**
	 * Appends the given tasks to the adapter's own list, so repeated calls accumulate. The
	 * argument must not be null, since ArrayList.addAll throws on null.
	 */
	public void addTasks(List<AckSignInParentMainTaskInfo.Data.Task> tasks) {
		if (this.tasks == null) {
			this.tasks = new ArrayList<>();
		}
		this.tasks.addAll(tasks);
	}

	@Override
	public int getCount() {
		return this.tasks == null ? 0 : this.tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.tasks == null ? null : this.tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignInViewHolder signInViewHolder;
		if (convertView == null) {
			signInViewHolder = new SignInViewHolder();
			convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(
					AppResources.LayoutRes.new_ui_messages_sign_in_parent_adapter_item, parent, false
			);
			signInViewHolder.card = (LinearLayout) convertView.findViewById(AppResources.IdRes2.card);
			signInViewHolder.createTimeTv = (TextView) convertView.findViewById(AppResources.IdRes2.create_time);
			signInViewHolder.titleTv = (TextView) convertView.findViewById(AppResources.IdRes2.title);
			signInViewHolder.cycleTv = (TextView) convertView.findViewById(AppResources.IdRes2.cycle);
			signInViewHolder.remindTv = (TextView) convertView.findViewById(AppResources.IdRes2.remine);
			signInViewHolder.senderTv = (TextView) convertView.findViewById(AppResources.IdRes2.sender_tv);
			signInViewHolder.signInBtn = (TextView) convertView.findViewById(AppResources.IdRes2.sign_in_btn);

			convertView.setTag(signInViewHolder);
		} else {
			signInViewHolder = (SignInViewHolder) convertView.getTag();
		}

		final AckSignInParentMainTaskInfo.Data.Task task = this.tasks.get(position);

		// The click listeners are replaced on every bind, so each captures the task now shown in
		// this row.
		signInViewHolder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cardClickListener != null) {
					cardClickListener.onCardClick(task);
				}
			}
		});
		signInViewHolder.signInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (signInClickListener != null) {
					signInClickListener.onSignInClick(task);
				}
			}
		});

		// 创建时间
		signInViewHolder.createTimeTv.setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(task.createtime))));

		signInViewHolder.titleTv.setText(task.title);

		// cycle is read as seven flags, Monday to Sunday, and each 1 adds that day's character. It
		// must have at least seven characters or substring throws. For example, 1010100 yields
		// 一三五.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("1".equals(task.cycle.substring(0, 1)) ? "一" : "");
		stringBuffer.append("1".equals(task.cycle.substring(1, 2)) ? "二" : "");
		stringBuffer.append("1".equals(task.cycle.substring(2, 3)) ? "三" : "");
		stringBuffer.append("1".equals(task.cycle.substring(3, 4)) ? "四" : "");
		stringBuffer.append("1".equals(task.cycle.substring(4, 5)) ? "五" : "");
		stringBuffer.append("1".equals(task.cycle.substring(5, 6)) ? "六" : "");
		stringBuffer.append("1".equals(task.cycle.substring(6, 7)) ? "日" : "");
		String cycleString = stringBuffer.toString();
		// Whole-week patterns override the per-day string: 1111111 shows 每天, 1111100 shows 工作日,
		// 0000011 shows 周末 and 0000000 shows 不打卡.
		if ("1111111".equals(task.cycle)) {
			cycleString = "每天";
		} else if ("1111100".equals(task.cycle)) {
			cycleString = "工作日";
		} else if ("0000011".equals(task.cycle)) {
			cycleString = "周末";
		} else if ("0000000".equals(task.cycle)) {
			cycleString = "不打卡";
		}
		stringBuffer.setLength(0);
		signInViewHolder.cycleTv.setText("打卡频次：" + cycleString);

		signInViewHolder.remindTv.setText("剩余：" + task.daysremain + "天");

		signInViewHolder.senderTv.setText("发布者");

		// An ischeckin of 0 gives the enabled blue button with the signing text. Any other value
		// gives the disabled grey button with the signed text, so the sign-in listener cannot fire
		// from it.
		if (task.ischeckin == 0) { // 未打卡
			signInViewHolder.signInBtn.setBackground(
					convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.new_ui_round_rect_blue_btn)
			);
			signInViewHolder.signInBtn.setText(convertView.getContext().getResources().getString(
					AppResources.StringRes2.ui_sign_in_main_signing)
			);
			signInViewHolder.signInBtn.setEnabled(true);
		} else {
			signInViewHolder.signInBtn.setBackground(
					convertView.getContext().getResources().getDrawable(AppResources.DrawableRes2.gray_btn_bg_k12)
			);
			signInViewHolder.signInBtn.setText(convertView.getContext().getResources().getString(
					AppResources.StringRes2.ui_sign_in_main_signed)
			);
			signInViewHolder.signInBtn.setEnabled(false);
		}

		return convertView;
	}

	public class SignInViewHolder {
		public LinearLayout card;
		public TextView createTimeTv;
		public TextView titleTv;
		public TextView cycleTv;
		public TextView remindTv;
		public TextView senderTv;
		public TextView signInBtn;
	}
}
