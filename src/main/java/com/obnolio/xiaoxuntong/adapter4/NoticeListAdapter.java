/*
 * Renders notices as swipeable rows. Each row's content sits in a HorizontalScrollView next to an
 * action panel that holds a delete button. A touch listener on the row measures horizontal travel,
 * treats short travel as a click and snaps the scroll view fully open or fully closed on release.
 * Content taps and deletes go to the ItemActionListener with the position. setNotices swaps the
 * list and refreshes the view, and each row's read state picks its unread marker and text colour.
 */
package com.obnolio.xiaoxuntong.adapter4;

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

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<NoticeMessage> notices;

	public ItemActionListener itemListener;
	protected int thumbSize = 100;

	private int itemWidth;
	private int viewType;
	/**
	 * Shared by all rows: the x of the last ACTION_DOWN on any row, read on the ACTION_UP that
	 * follows.
	 */
	private int touchDownX;
	private int swipeDeltaX;
	private int[] codes = { 3, 2, 4, 12, 10, 13, 16, 9, 14, 0 };

	public NoticeListAdapter(Context context, int itemWidth, List<NoticeMessage> notices, int viewType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.notices = notices;
		thumbSize = context.getResources().getDimensionPixelSize(R.dimen.forum_image_thumb_dimen);
		this.itemWidth = itemWidth;
		this.viewType = viewType;
	}

	public void setItemActionListener(ItemActionListener l) {
		itemListener = l;
	}

	public void setNotices(List<NoticeMessage> notices) {
		this.notices = notices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Requires a non-null list.
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound straight from notices, so no item is returned here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.receive_notification_listview_item, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.unreadIcon = (ImageView) convertView.findViewById(R.id.unread_iv);
			holder.senderName = (TextView) convertView.findViewById(R.id.sender_name_tv);
			holder.content = (TextView) convertView.findViewById(R.id.content_tv);
			holder.receiveTime = (TextView) convertView.findViewById(R.id.receive_time_tv);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);

			holder.contentLayout = convertView.findViewById(R.id.ll_content);
			// Set once per inflated row to itemWidth, the same width the swipe threshold below is
			// measured against.
			holder.contentLayout.getLayoutParams().width = itemWidth;

			holder.swipeScroll = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.actionLayout = convertView.findViewById(R.id.ll_action);

			holder.deleteButton = (Button) convertView.findViewById(R.id.bt_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position read back by the delete button's click listener
		holder.deleteButton.setTag(position);

		final View v = convertView;
		convertView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent mv) {
				switch (mv.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) mv.getX();
					break;

				case MotionEvent.ACTION_UP:
					swipeDeltaX = (int) mv.getX() - touchDownX;
					// Travel under a tenth of itemWidth counts as a tap. With itemWidth 720, a 40
					// px move calls performClick and an 80 px move does not.
					if (Math.abs(swipeDeltaX) < itemWidth / 10) {
						v.performClick();
					}

					ViewHolder holder = (ViewHolder) (v.getTag());
					int curScrollX = holder.swipeScroll.getScrollX();
					int width = holder.actionLayout.getWidth();
					// Snaps to the nearer end. With a 200 px action panel, scrollX 120 opens the
					// panel fully and scrollX 80 closes it.
					if (curScrollX < width / 2) {
						holder.swipeScroll.smoothScrollTo(0, 0);
					} else {
						holder.swipeScroll.smoothScrollTo(width, 0);
					}
					// Consumes the release; every other event returns false and goes on to normal
					// handling.
					return true;
				}
				return false;
			}
		});

		// A reused row may still be swiped open from its last item, so it is closed before a new
		// notice is shown.
		if (holder.swipeScroll.getScrollX() != 0) {
			holder.swipeScroll.scrollTo(0, 0);
		}

		holder.swipeScroll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onContentClick(v, position);
				}
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is reset on every bind, so it holds the position of the notice now
				// shown.
				int pos = (Integer) v.getTag();
				if (itemListener != null) {
					itemListener.onDelete(v, pos);
				}
			}
		});

		NoticeMessage msg = notices.get(position);
		// The avatar is hidden on every row.
		holder.avatar.setVisibility(View.GONE);
		int readState = msg.getReadState();
		// 0 is NOTICE_MSG_STATE_UNREAD; any other value is drawn as read.
		if (readState == 0) {
			holder.unreadIcon.setVisibility(View.VISIBLE);
			holder.content.setTextColor(0xffff0000);
		} else {
			holder.unreadIcon.setVisibility(View.GONE);
			// v is the row view captured above.
			holder.content.setTextColor(v.getResources().getColor(R.color.notice_content_color));
		}
		String authorName = msg.getAuthorName();
		holder.content.setText(msg.getContent());
		holder.receiveTime.setText(DateUtil2.formatRelative(msg.getSendDate()));
		holder.title.setText(AppUtils.nullToEmpty(authorName));
		return convertView;
	}

	public class ViewHolder {
		public ImageView avatar;
		public TextView senderName;
		public ImageView unreadIcon;
		public TextView content;
		public TextView receiveTime;
		public TextView title;

		public View contentLayout;
		public HorizontalScrollView swipeScroll;
		public View actionLayout;

		public Button deleteButton;
	}

	public interface ItemActionListener {
		public void onDelete(View v, int pos);

		public void onContentClick(View v, int pos);
	}
}
