/*
 * Feeds a list view with forum comments, each drawn as one line of text: the sender's nickname,
 * then optionally "回复" and the recipient's nickname, then a colon and the content. getView reuses
 * row views through a holder kept in the view's tag and hands each row to bindComment. bindComment
 * colours the nickname ranges and makes them tappable, so a tap passes that user's id and nickname
 * to the reply callback. While the topic's like state is 0, at most six comments are shown.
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

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<ForumComment> comments = new ArrayList<ForumComment>();
	/**
	 * Null until setReplyCallback is called; until then, taps on nicknames do nothing.
	 */
	private CommentReplyCallback replyCallback;
	private ForumTopic2 topic;

	public CommentAdapter(Context context, List<ForumComment> comments, ForumTopic2 topic) {
		this.context = context;
		this.comments = comments;
		this.inflater = LayoutInflater.from(context);
		this.topic = topic;
	}
	
	public void setReplyCallback(CommentReplyCallback replyCallback) {
		this.replyCallback = replyCallback;
	}

	@Override
	public int getCount() {
		// At most 6 comments are shown while the like state is 0
		if (topic.getLikeState() == 0 && (comments.size() - 6) >= 0) {
			return comments.size() < 6 ? comments.size() : 6;
		} else {
			return comments.size();
		}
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
			convertView = inflater.inflate(AppResources.LayoutRes.forum_topic_list_item_comment_new, null);
			holder.textView = (TextViewFixTouchConsume) convertView.findViewById(AppResources.IdRes2.comment_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindComment(holder, comments.get(position));
		
		((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// Visibility is set in both branches because a recycled row may still be GONE from an
		// earlier position.
		if (topic.getLikeState() == 0 && (position - 6) >= 0) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		
		// Rows get 5 dp of spacing: the first only below, the last only above, the rest on both
		// sides. Positions are measured against the full list size, not getCount, so with 9
		// comments capped to 6 the row at position 5 is treated as a middle row.
		if (comments.size() > 1) {
			int padding = AppUtils.dipToPx(context, 5);
			if (position == 0) {
				convertView.setPadding(0, 0, 0, padding);
			} else if (position == comments.size() - 1) {
				convertView.setPadding(0, padding, 0, 0);
			} else {
				convertView.setPadding(0, padding, 0, padding);
			}
		}

		return convertView;
	}

	private void bindComment(ViewHolder holder, final ForumComment comment) {
		int userId = UserInfoManager.getInstance().getUserInfo().userType;

		
		// This tests the signed-in user's type, not an id. Type 1 picks the highlight colour for
		// nicknames, and any other type picks the time colour.
		boolean notMe = userId == 1 ? true : false;
		// For example, fromNick "Ann", toNick "Bo" and content "hi" give "Ann回复Bo:hi". With no
		// positive recipient id the result is "Ann:hi".
		String text = (comment.getToUserId() > 0) ? comment.getFromNick()+"回复"+comment.getToNick()+":"+comment.getContent()
				: comment.getFromNick()+":"+comment.getContent();
		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
		
		int color = notMe ? context.getResources().getColor(AppResources.ColorRes2.tabbar_selected_text_color) : context.getResources().getColor(AppResources.ColorRes2.forum_topic_time_color);
		
		spannableString.setSpan(new ForegroundColorSpan(color), 0,
				comment.getFromNick().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		
		// updateDrawState is overridden without calling super, so the underline is dropped and the
		// link colour is never applied. The ForegroundColorSpan colour set above therefore stays
		// visible. A tap passes null as the content.
		ClickableSpan clickSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (replyCallback != null) {
					replyCallback.onReply(comment.getFromUserId(), comment.getFromNick(), null);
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
			// For "Ann回复Bo:hi", start is 3+2=5 and end is 7, so both spans cover exactly "Bo".
			int start = (comment.getFromNick()+"回复").length();
			int end = (comment.getFromNick()+"回复"+comment.getToNick()).length();
			int color1 = notMe ? context.getResources().getColor(AppResources.ColorRes2.tabbar_selected_text_color) : context.getResources().getColor(AppResources.ColorRes2.forum_topic_time_color);
			
			spannableString.setSpan(new ForegroundColorSpan(color1), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan reClickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (replyCallback != null) {
						replyCallback.onReply(comment.getToUserId(), comment.getToNick(), null);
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

		holder.textView.setText(spannableString);
		// The movement method routes touches on the text to the ClickableSpans; without it, taps
		// on nicknames would not fire.
		holder.textView.setMovementMethod(TextViewFixTouchConsume.TouchMovementMethod.getInstance());

	}


	// 回复评论的回调
	public interface CommentReplyCallback {
		/**
		 * toUser and toNick identify the tapped nickname; this adapter always passes null for
		 * toContent.
		 */
		void onReply(long toUser, String toNick, String toContent);
	}

	class ViewHolder {
		
		private TextViewFixTouchConsume textView;
	}
}
