/*
 * Feeds a list view with every comment on a topic, with no cap on the count. Each row fills
 * separate author, recipient, content and relative-time views. bindComment then builds the same
 * styled "from回复to:content" line as the shorter comment list into the row's comment view, with
 * tappable nicknames. A nickname tap reports that user's id and nickname to the click listener.
 * Row views are created once and recycled through a holder stored in the view's tag.
 */
package com.obnolio.xiaoxuntong.forum.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter2 extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * The caller's own list object is kept, so the caller's edits show up once the adapter is
	 * refreshed.
	 */
	private List<ForumComment> comments = new ArrayList<ForumComment>();
	/**
	 * Null until setClickListener is called; nickname taps are ignored while it is null.
	 */
	private CommentClickListener clickListener;
	private ForumTopic2 topic;

	public CommentAdapter2(Context context, List<ForumComment> comments, ForumTopic2 topic) {
		this.context = context;
		this.comments = comments;
		this.inflater = LayoutInflater.from(context);
		this.topic = topic;
	}
	
	public void setClickListener(CommentClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row layout carries both the split-out fields and the combined comment text, and
			// each row fills both.
			convertView = inflater.inflate(AppResources.LayoutRes.forum_topic_detail_comment_list_item, null);
			holder.authorView = (TextView) convertView.findViewById(AppResources.IdRes2.author_tv);
			holder.replyLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes2.reply_ll);
			holder.replyView = (TextView) convertView.findViewById(AppResources.IdRes2.reply_tv);
			holder.contentView = (TextView) convertView.findViewById(AppResources.IdRes2.content_tv);
			holder.commentView = (TextViewFixTouchConsume) convertView.findViewById(AppResources.IdRes2.comment_tv);
			holder.timeView = (TextView) convertView.findViewById(AppResources.IdRes2.time_tv);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its looked-up child views, so no findViewById calls are
			// repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		ForumComment comment = comments.get(position);
		holder.authorView.setText(comment.getFromNick());
		holder.replyView.setText(comment.getToNick());
		holder.contentView.setText(comment.getContent());
		holder.timeView.setText(DateUtil2.formatRelative(comment.getTime()));
		
		bindComment(holder, comment);
		
		((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	private void bindComment(ViewHolder holder, final ForumComment comment) {
		int userId = UserInfoManager.getInstance().getUserInfo().userType;

		
		// This compares the signed-in user's type, not an id. Type 1 selects the highlight colour,
		// and other types the author colour.
		boolean notMe = (userId == 1) ? true : false;
		// A recipient is shown only when its id is positive; otherwise the line is just
		// "from:content".
		String text = (comment.getToUserId() > 0) ? comment.getFromNick()+"回复"+comment.getToNick()+":"+comment.getContent()
				: comment.getFromNick()+":"+comment.getContent();
		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
		
		int color = notMe ? context.getResources().getColor(AppResources.ColorRes2.tabbar_selected_text_color) : context.getResources().getColor(AppResources.ColorRes2.forum_comment_author_color);
		
		spannableString.setSpan(new ForegroundColorSpan(color), 0,
				comment.getFromNick().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		// Leaving out super in updateDrawState removes the underline and keeps the link colour
		// from overriding the ForegroundColorSpan. A tap reports the sender with null content.
		ClickableSpan clickSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (clickListener != null) {
					clickListener.onCommentClick(comment.getFromUserId(), comment.getFromNick(), null);
				}

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		spannableString.setSpan(clickSpan, 0, comment.getFromNick().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置回复人和内容的颜色不一样
		if (comment.getToUserId() > 0) {
			// With fromNick "Ann" and toNick "Bo", start = 3+2 = 5 and end = 7, so the colour and
			// click spans cover exactly "Bo".
			int start = (comment.getFromNick()+"回复").length();
			int end = (comment.getFromNick()+"回复"+comment.getToNick()).length();
			int color1 = notMe ? context.getResources().getColor(AppResources.ColorRes2.tabbar_selected_text_color) : context.getResources().getColor(AppResources.ColorRes2.forum_comment_author_color);
			
			spannableString.setSpan(new ForegroundColorSpan(color1), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// A tap on the recipient's nickname reports the recipient's id and nickname rather
			// than the sender's.
			ClickableSpan reClickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (clickListener != null) {
						clickListener.onCommentClick(comment.getToUserId(), comment.getToNick(), null);
					}

				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}
			};
			spannableString.setSpan(reClickSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		holder.commentView.setText(spannableString);
		// The movement method dispatches touches on the text to the ClickableSpans; without it,
		// taps would not reach the listener.
		holder.commentView.setMovementMethod(TextViewFixTouchConsume.TouchMovementMethod.getInstance());

	}


	// 回复评论的点击事件
	public interface CommentClickListener {
		/**
		 * This adapter always passes null for toContent; only the user id and nickname are filled
		 * in.
		 */
		void onCommentClick(long toUser, String toNick, String toContent);
	}

	/**
	 * Filled once per newly inflated row and stored as the row's tag for later reuse.
	 */
	class ViewHolder {
		private TextView authorView;
		private LinearLayout replyLayout;
		private TextView replyView;
		private TextView contentView;
		private TextViewFixTouchConsume commentView;
		private TextView timeView;
	}
}
