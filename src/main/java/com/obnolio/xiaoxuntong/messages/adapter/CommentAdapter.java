/*
 * Binds a list of NoticeMessage comments to list-view rows, and what each row shows depends on
 * whether the current user is a teacher. setComments hands the list in by reference, and
 * clearComments empties that same list in place. getCount, getItem and getView all read this one
 * list, so getView is reached only while it is non-null. Each row inflates its layout once and
 * keeps its child views in a CommentViewHolder stored as the row's tag, so a recycled row skips
 * the findViewById lookups.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<NoticeMessage> comments;

	/**
	 * Empties the list passed to setComments, so the caller's own list is cleared too. The list
	 * view redraws only after the adapter is notified of the change.
	 */
	public void clearComments() {
		if (comments != null) {
			comments.clear();
		}
	}

	public void setComments(List<NoticeMessage> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return this.comments == null ? 0 : this.comments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.comments == null ? null : this.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder commentViewHolder;
		if (convertView == null) {
			commentViewHolder = new CommentViewHolder();
			convertView = LayoutInflater.from(Engine.getInstance().getActivity())
					.inflate(AppResources.LayoutRes.new_ui_messages_comment_adapter_item, parent, false);
			commentViewHolder.ornamentImg = (ImageView) convertView.findViewById(AppResources.IdRes2.ornament_img);
			commentViewHolder.contentTv = (TextView) convertView.findViewById(AppResources.IdRes2.content_tv);
			commentViewHolder.senderTv = (TextView) convertView.findViewById(AppResources.IdRes2.sender_tv);
			commentViewHolder.receiveTimeTv = (TextView) convertView.findViewById(AppResources.IdRes2.receive_time_tv);
			commentViewHolder.statusTv = (TextView) convertView.findViewById(AppResources.IdRes2.status_tv);
			commentViewHolder.unreadMsgTv = (TextView) convertView.findViewById(AppResources.IdRes2.comment_unread_msg);

			convertView.setTag(commentViewHolder);
		} else {
			commentViewHolder = (CommentViewHolder) convertView.getTag();
		}

		// No null check is needed here: with a null list getCount reports 0, so the list view asks
		// for no rows.
		NoticeMessage comment = this.comments.get(position);

		// 家长端无论状态如何都不显示
		if (!Engine.getInstance().isTeacher()) {
			commentViewHolder.ornamentImg.setVisibility(View.GONE);
			commentViewHolder.statusTv.setVisibility(View.GONE);
		}

		// 内容
		commentViewHolder.contentTv.setText(AppUtils.nullToEmpty(comment.getContent()));

		// 作者
		commentViewHolder.senderTv
				.setText(Engine.getInstance().isTeacher() ? "我" : AppUtils.nullToEmpty(comment.getAuthorName()));

		// 时间
		String sendDateStr = DateUtil2.formatRelativeDay(comment.getSendDate());
		commentViewHolder.receiveTimeTv.setText(sendDateStr);

		// 未读
		if (Engine.getInstance().isTeacher()) {
			commentViewHolder.unreadMsgTv.setVisibility(View.GONE);
		} else {
			commentViewHolder.unreadMsgTv.setVisibility(comment.isRead() ? View.GONE : View.VISIBLE);
		}

		return convertView;
	}

	public class CommentViewHolder {
		public ImageView ornamentImg;
		public TextView contentTv;
		public TextView senderTv;
		public TextView receiveTimeTv;
		public TextView statusTv;
		public TextView unreadMsgTv;
	}
}
