/*
 * Binds sent, scheduled and draft notices to list rows whose content sits in a horizontal scroll
 * view, with a delete action beside it. getView reuses rows through NoticeViewHolder, resets any
 * leftover scroll, wires touch and click handlers, then picks an icon and a status label from the
 * notice fields. On release, a touch listener on the row snaps the scroll view fully closed or
 * fully open and treats short moves as a tap. Clicks go to OnNoticeActionListener with the row
 * position.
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

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.List;

// 已发送的通知列表
public class SentNoticeAdapter  extends BaseAdapter {

	private List<NoticeMessage> items;
	private Context context;
	private LayoutInflater inflater;
	protected int thumbSize = 100;

	/**
	 * Width given to each row's content area; a tenth of it is the tap threshold in the touch
	 * listener.
	 */
	private int contentWidth;
	private int receiptColor = 0, scheduleWaitColor = 0, draftColor = 0;

	public OnNoticeActionListener itemListener;

	public SentNoticeAdapter(Context context, int contentWidth, List<NoticeMessage> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.thumbSize = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
		this.contentWidth = contentWidth;
		this.receiptColor = context.getResources().getColor(AppResources.ColorRes2.notice_receipt_color);
		this.scheduleWaitColor = context.getResources().getColor(AppResources.ColorRes2.notice_schedule_wait_text_color);
		this.draftColor = context.getResources().getColor(AppResources.ColorRes2.notice_draft_text_color);
	}

	public void setItemActionListener(OnNoticeActionListener listener) {
		itemListener = listener;
	}

	public void setItems(List<NoticeMessage> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * onContentClick fires when the content is tapped and onDeleteClick when the delete button is
	 * pressed; both receive the list position.
	 */
	public interface OnNoticeActionListener {
		public abstract void onDeleteClick(View v, int pos);
		public abstract void onContentClick(View  v, int pos);
	}

	public class NoticeViewHolder {
		public View contentLayout;
		public ImageView avatarView;
		public TextView titleView;
	    public TextView contentView;
	    public TextView receiveTimeView;
	    public TextView receiptNumView;

	    public HorizontalScrollView scrollView;
	    public View actionLayout;
	    public Button deleteButton;
	}

	public View getView(final int position, View  convertView, ViewGroup  parent){
		AppLog.info("mStaticsInfoList", "getView mList.size= " + items.size());
		final NoticeViewHolder holder;
		final  View row;
		if (convertView == null) {
			holder = new NoticeViewHolder();
			convertView = inflater.inflate(AppResources.LayoutRes.sended_notification_listview_item, parent, false);
			row = convertView;
			holder.avatarView = (ImageView) row.findViewById(AppResources.IdRes2.avatar_iv);
			holder.titleView = (TextView) row.findViewById(AppResources.IdRes2.title_tv);
		    holder.contentView = (TextView) row.findViewById(AppResources.IdRes2.content_tv);

		    holder.receiveTimeView = (TextView) row.findViewById(AppResources.IdRes2.receive_time_tv);
		    holder.receiptNumView = (TextView) row.findViewById(AppResources.IdRes2.receipt_num_tv);

		    holder.contentLayout = row.findViewById(AppResources.IdRes2.ll_content);
		    // Set only when a row is first inflated; recycled rows keep this width.
		    holder.contentLayout.getLayoutParams().width = contentWidth;

		    holder.scrollView = (HorizontalScrollView) row.findViewById(AppResources.IdRes2.hsv);
		    holder.actionLayout = row.findViewById(AppResources.IdRes2.ll_action);
		    holder.deleteButton= (Button) row.findViewById(AppResources.IdRes2.bt_delete);
		    row.setTag(holder);
		} else {
			row = convertView;
			holder = (NoticeViewHolder) row.getTag();
		}
		// The tag is updated on every bind, so after recycling the delete handler reads the row's
		// current position.
		holder.deleteButton.setTag(position);

		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) event.getX();
					break;

				case MotionEvent.ACTION_UP:
					// A move under a tenth of contentWidth counts as a tap. With contentWidth 720,
					// a 50 px move clicks the row and an 80 px move does not.
					swipeOffset = (int) event.getX() - touchDownX;
					if(Math.abs(swipeOffset) < (contentWidth / 10)) {
				    	row.performClick();
				    }
					NoticeViewHolder viewHolder = (NoticeViewHolder) v.getTag();
				    int scrollViewScrolledX = viewHolder.scrollView.getScrollX();//获取scrollview滚动过的位置
				    int actionMenuLayoutWidth = viewHolder.actionLayout.getWidth();
				    // Snaps to the nearer end. With a 200 px action layout, a scroll of 120 opens
				    // fully to 200 and a scroll of 80 closes to 0.
				    if (scrollViewScrolledX < (actionMenuLayoutWidth / 2)) {
				    	viewHolder.scrollView.smoothScrollTo(0, 0);
				    } else {
				    	viewHolder.scrollView.smoothScrollTo(actionMenuLayoutWidth, 0);
				    }
				    // The release is consumed here; any other action returns false.
				    return true;
				}
				return false;
			}
		});

		// A recycled row may still be scrolled open from its previous item, so it is closed before
		// rebinding.
		if (holder.scrollView.getScrollX() != 0) {
			holder.scrollView.scrollTo(0, 0);
		}
		holder.scrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemListener.onContentClick(v, position);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (Integer)v.getTag();
				itemListener.onDeleteClick(v, i);
			}
		});

		NoticeMessage notice = items.get(position);
		// attachmentCount 1 with priority 1 gets one icon, attachmentCount 1 with any other
		// priority a second, and any other count a third.
		if (notice.getAttachmentCount() == 1) {
			if (notice.getPriority() == 1) {
				holder.avatarView.setImageResource(AppResources.DrawableRes2.icon_notice_at_time);
			} else {
				holder.avatarView.setImageResource(AppResources.DrawableRes2.evaluation_checked_k12);
			}
		} else {
			holder.avatarView.setImageResource(AppResources.DrawableRes2.icon_evaluation_wait_send);
		}
	    holder.titleView.setText(AppUtils.nullToEmpty(notice.getSendTarget()));
	    holder.contentView.setText(notice.getContent());
	    holder.receiveTimeView.setText(DateUtil2.formatRelative(notice.getSendDate()));
	    // Reset on each bind because the pending case below hides it on a recycled row.
	    holder.receiveTimeView.setVisibility(View.VISIBLE);
	    // A positive noticeId takes the branches below; zero or less is labelled as a draft.
	    if (notice.getNoticeId() > 0) {
	    	// Pending rows show "待发送" in place of the time and return early.
	    	if (notice.getAttachmentCount() == 1 && notice.getPriority() == 1) {
	    		holder.receiptNumView.setText("待发送");
				holder.receiptNumView.setTextColor(scheduleWaitColor);
				holder.receiptNumView.setVisibility(View.VISIBLE);
				holder.receiveTimeView.setVisibility(View.GONE);
	    		return convertView;
	    	}
	    	// A read count of zero or more is shown as receipts, so 3 gives "3人回执". A negative
	    	// count falls back to "已发送" or hides the label.
	    	if (notice.getReadCount() >= 0) {
	    		holder.receiptNumView.setText(notice.getReadCount() + "人回执");
	    		holder.receiptNumView.setTextColor(receiptColor);
	    	}else {
	    		if (notice.getAttachmentCount() == 1) {
	    			holder.receiptNumView.setText("已发送");
	    			holder.receiptNumView.setTextColor(receiptColor);
	    		}else {
	    			holder.receiptNumView.setVisibility(View.GONE);
	    			return convertView;
	    		}
			}
	    }else {
	    	holder.receiptNumView.setText("草稿");
			holder.receiptNumView.setTextColor(draftColor);
		}
		// Each path that keeps the label ends here, undoing a GONE left by an earlier bind.
		holder.receiptNumView.setVisibility(View.VISIBLE);
		return convertView;
	}

	// 常用在手势移动时的点击响应，如果scrollX没有变化，则需要响应是view的点击事件
	private int touchDownX;
	/**
	 * Shared by all rows: ACTION_DOWN records the start position and the next ACTION_UP reads it.
	 */
	private int swipeOffset;
}
