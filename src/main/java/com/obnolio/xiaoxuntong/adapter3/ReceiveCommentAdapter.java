/*
 * Shows received comment notices in a list whose rows slide sideways to expose a delete button.
 * getView binds each NoticeMessage from the comments list into a recycled row held in
 * ReceiveCommentHolder. It routes content taps and delete taps to the optional
 * ReceiveCommentListener along with the row's position. A touch listener on each row measures the
 * horizontal distance between press and lift, treats short moves as clicks, and snaps the scroll
 * view either shut or fully open. The press coordinate lives in adapter fields shared by all rows.
 */
package com.obnolio.xiaoxuntong.adapter3;

import android.content.Context;
import android.graphics.Color;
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

public class ReceiveCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<NoticeMessage> comments;
	private int contentWidth;

	/**
	 * The constructor replaces this default with the forum_image_thumb_dimen size in pixels.
	 */
	protected int thumbSize = 100;

	public ReceiveCommentAdapter(Context context, int itemWidth, List<NoticeMessage> comments) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
		thumbSize = context.getResources().getDimensionPixelSize(
				AppResources.DimenRes.forum_image_thumb_dimen);
		this.contentWidth = itemWidth;
	}

	public ReceiveCommentListener listener;

	public void setListener(ReceiveCommentListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the backing list and asks attached views to redraw. getCount and getView read this
	 * list directly, so it must not be null.
	 */
	public void setComments(List<NoticeMessage> comments) {
		this.comments = comments;
		notifyDataSetChanged();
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
	 * Shared by all rows: touchDownX holds the x of the latest press and swipeDistance the latest
	 * press-to-lift difference, in pixels relative to the touched view.
	 */
	private int touchDownX;
	private int swipeDistance;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReceiveCommentHolder holder;
		if (convertView == null) {
			final View view = inflater.inflate(
					AppResources.LayoutRes.receive_comment_listview_item, parent, false);
			holder = new ReceiveCommentHolder();
			holder.avatar = (ImageView) view.findViewById(AppResources.IdRes2.avatar_iv);
			holder.unreadIcon = (ImageView) view.findViewById(AppResources.IdRes2.unread_iv);
			holder.senderName = (TextView) view.findViewById(AppResources.IdRes2.sender_name_tv);
			holder.content = (TextView) view.findViewById(AppResources.IdRes2.content_tv);
			holder.receiveTime = (TextView) view.findViewById(AppResources.IdRes2.receive_time_tv);
			holder.title = (TextView) view.findViewById(AppResources.IdRes2.title_tv);

			holder.contentLayout = view.findViewById(AppResources.IdRes2.ll_content);
			// The content panel gets the full item width, so the action panel lies beyond it and
			// comes into view when the scroll view is scrolled.
			holder.contentLayout.getLayoutParams().width = contentWidth;
			holder.scrollView = (HorizontalScrollView) view.findViewById(AppResources.IdRes2.hsv);
			holder.actionLayout = view.findViewById(AppResources.IdRes2.ll_action);
			holder.deleteButton = (Button) view.findViewById(AppResources.IdRes2.bt_delete);

			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ReceiveCommentHolder) convertView.getTag();
		}
		// 复用的行也要更新位置
		holder.deleteButton.setTag(position);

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
					ReceiveCommentHolder tag = (ReceiveCommentHolder) v.getTag();
					int startX = tag.scrollView.getScrollX();
					// Snap rule: with an action panel 200 px wide, a scroll offset below 100
					// closes the row, and an offset of 100 or more opens it fully to 200.
					int endX = tag.actionLayout.getWidth();
					if (startX < endX / 2) {
						tag.scrollView.smoothScrollTo(0, 0);
					} else {
						tag.scrollView.smoothScrollTo(endX, 0);
					}
					// Returning true consumes the lift. Other actions return false and continue to
					// the view's default handling.
					return true;
				default:
					break;
				}
				return false;
			}
		});
		// A recycled row may have been left open on its delete button. Resetting it instantly
		// makes each newly bound row start closed.
		if (holder.scrollView.getScrollX() != 0) {
			holder.scrollView.scrollTo(0, 0);
		}

		holder.scrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onContentClick(v, position);
				}
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position from the tag rather than a captured value, because the tag is
				// refreshed on every bind.
				int tag = (Integer) v.getTag();
				if (listener != null) {
					listener.onDeleteClick(v, tag);
				}
			}
		});
		NoticeMessage comment = comments.get(position);
		holder.avatar.setVisibility(View.GONE);
		// 有未读消息显示小红点
		if (comment.getReadState() == 0) {
			holder.unreadIcon.setVisibility(View.VISIBLE);
			holder.content.setTextColor(Color.RED);
		} else {
			holder.unreadIcon.setVisibility(View.GONE);
			holder.content.setTextColor(convertView.getResources().getColor(
					AppResources.ColorRes2.notice_content_color));
		}
		// The sender name is shown in the title view. The senderName text view is left unfilled,
		// and the avatar is hidden above.
		String senderName = comment.getAuthorName();// 发送者名称
		holder.content.setText(comment.getContent());// 内容
		holder.receiveTime.setText(DateUtil2.formatRelative(comment.getSendDate()));// 时间
		holder.title.setText(AppUtils.nullToEmpty(senderName));

		return convertView;
	}

	public class ReceiveCommentHolder {
		public ImageView avatar;
		public ImageView unreadIcon;// 未读消息小红点
		public TextView senderName;
		public TextView content;
		public TextView receiveTime;
		public TextView title;

		public View contentLayout;
		public HorizontalScrollView scrollView;// 可以滑动的layout
		public View actionLayout;// 滑动显示删除的layout
		public Button deleteButton;// 删除按钮
	}

	public interface ReceiveCommentListener {
		void onContentClick(View contentView, int position);

		void onDeleteClick(View deleteView, int position);
	}
}
