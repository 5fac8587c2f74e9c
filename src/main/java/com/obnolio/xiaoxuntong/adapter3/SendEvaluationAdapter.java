/*
 * Lists evaluation notices in rows that slide sideways to reveal a delete button, using the same
 * swipe, snap and recycling scheme as ReceiveCommentAdapter. getView fills each
 * SendEvaluationHolder row from a NoticeMessage. The icon and the sent label depend on the
 * attachment count, and the draft label depends on the notice id. The two label colors are
 * resolved once in the constructor. Content and delete taps go to the SendEvaluationListener with
 * the row's position.
 */
package com.obnolio.xiaoxuntong.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.List;

public class SendEvaluationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<NoticeMessage> comments;
	private int contentWidth;
	/**
	 * Both label colors are read from resources here so that getView only applies the stored
	 * values.
	 */
	private int sentColor = 0;
	private int draftColor = 0;

	protected int thumbSize = 100;

	public SendEvaluationAdapter(Context context, int itemWidth, List<NoticeMessage> comments) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
		thumbSize = context.getResources().getDimensionPixelSize(
				AppResources.DimenRes.forum_image_thumb_dimen);
		this.contentWidth = itemWidth;
		sentColor = context.getResources().getColor(
				AppResources.ColorRes2.notice_receipt_color);
		draftColor = context.getResources().getColor(
				AppResources.ColorRes2.notice_draft_text_color);
	}

	public SendEvaluationListener listener;

	public void setListener(SendEvaluationListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike ReceiveCommentAdapter.setComments, this only swaps the list reference. Rows redraw
	 * only when notifyDataSetChanged is called afterwards, and the list must not be null because
	 * getCount reads it directly.
	 */
	public void setComments(List<NoticeMessage> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * As in the receive adapter, these fields are shared by all rows and hold the latest press x
	 * and the latest swipe difference, in pixels.
	 */
	private int touchDownX;
	private int swipeDistance;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SendEvaluationHolder holder;
		if (convertView == null) {
			final View view = inflater.inflate(
					AppResources.LayoutRes.send_evaluation_listview_item, parent, false);
			holder = new SendEvaluationHolder();
			holder.avatar = (ImageView) view.findViewById(AppResources.IdRes2.avatar_iv);
			holder.title = (TextView) view.findViewById(AppResources.IdRes2.title_tv);
			holder.receivers = (TextView) view.findViewById(AppResources.IdRes2.receivers_tv);
			holder.receiveTime = (TextView) view.findViewById(AppResources.IdRes2.receive_time_tv);

			holder.contentLayout = view.findViewById(AppResources.IdRes2.ll_content);
			// Sizing the content panel to the item width places the action panel beyond it, where
			// scrolling brings it into view.
			holder.contentLayout.getLayoutParams().width = contentWidth;
			holder.scrollView = (HorizontalScrollView) view.findViewById(AppResources.IdRes2.hsv);
			holder.actionLayout = view.findViewById(AppResources.IdRes2.ll_action);
			holder.deleteButton = (Button) view.findViewById(AppResources.IdRes2.btn_delete);

			holder.sendState = (TextView) view.findViewById(AppResources.IdRes2.send_state_tv);

			view.setTag(holder);
			convertView = view;
		} else {
			holder = (SendEvaluationHolder) convertView.getTag();
		}
		// The tag is rewritten on every bind so that a recycled delete button reports the position
		// it currently shows.
		holder.deleteButton.setTag(position);// 标注用以操作数据
		final View clickTarget = convertView;
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					int touchUpX = (int) event.getX();
					swipeDistance = touchUpX - touchDownX;
					// 点击事件
					if (Math.abs(swipeDistance) < contentWidth / 10) {
						clickTarget.performClick();
					}
					// 行为菜单栏动画
					SendEvaluationHolder tag = (SendEvaluationHolder) v.getTag();
					int startX = tag.scrollView.getScrollX();
					int endX = tag.actionLayout.getWidth();
					// With an action panel 160 px wide, a scroll offset of 79 snaps shut, while 80
					// or more snaps fully open to 160.
					if (startX < endX / 2) {
						tag.scrollView.smoothScrollTo(0, 0);
					} else {
						tag.scrollView.smoothScrollTo(endX, 0);
					}
					return true;
				default:
					break;
				}
				return false;
			}
		});
		// Closes any row left open by an earlier swipe before it is rebound to a new position.
		if (holder.scrollView.getScrollX() != 0) {
			holder.scrollView.scrollTo(0, 0);
		}

		holder.scrollView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is used here directly, so setListener must have been called before
				// any row can be tapped.
				listener.onContentClick(v, position);
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				listener.onDeleteClick(v, tag);
			}
		});
		NoticeMessage comment = comments.get(position);
		// Exactly one attachment picks the checked icon. Any other count, such as 0 or 2, picks
		// the waiting-to-send icon.
		if (comment.getAttachmentCount() == 1) {
			holder.avatar.setImageResource(AppResources.DrawableRes.evaluation_checked_k12);
		} else {
			holder.avatar.setImageResource(AppResources.DrawableRes.icon_evaluation_wait_send);
		}
		String title = AppUtils.nullToEmpty(comment.getSendTarget());
		holder.title.setText(title);

		// A notice id of 0 or below marks a draft whatever the attachment count, so id 0 with one
		// attachment still shows the draft label.
		if (comment.getNoticeId() <= 0) {
			holder.sendState.setText("草稿");
			holder.sendState.setTextColor(draftColor);
			holder.sendState.setVisibility(View.VISIBLE);
		} else {
			// With a positive id, the sent label shows only for exactly one attachment. For
			// example, id 12 with 0 attachments hides the label, and the view stays GONE until a
			// later bind sets it visible.
			boolean hasAttachment = comment.getAttachmentCount() == 1;
			if (!hasAttachment) {
				holder.sendState.setVisibility(View.GONE);
			} else {
				holder.sendState.setText("已发送");
				holder.sendState.setTextColor(sentColor);
				holder.sendState.setVisibility(View.VISIBLE);
			}
		}
		// The receivers view shows the message content, while the title view above shows the send
		// target.
		holder.receivers.setText(AppUtils.nullToEmpty(comment.getContent()));
		holder.receiveTime.setText(DateUtil2.formatRelative(comment.getSendDate()));

		return convertView;
	}

	public class SendEvaluationHolder {
		public ImageView avatar;
		public TextView title;
		public TextView sendState;// 发送状态
		public TextView receivers, receiveTime;

		public View contentLayout;
		public HorizontalScrollView scrollView;// 可以滑动的layout
		public View actionLayout;// 滑动显示删除的layout
		public Button deleteButton;// 删除按钮
	}

	public interface SendEvaluationListener {
		void onContentClick(View contentView, int position);

		void onDeleteClick(View deleteView, int position);
	}
}
