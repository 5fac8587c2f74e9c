/*
 * Shows one user's forum homepage: a pull-to-refresh list of that user's topics under a header
 * with their name, avatar and background, plus like, comment, reply, delete and copy actions on
 * topics and comments. Loading takes two network steps. A homepage request returns topic ids
 * marked as added or deleted; these are sorted into the ForumTopicStore, and a second request
 * fetches full details for the added ids before showPage binds the adapter. Every request is
 * packed by a protocol object and sent through engine.sendRequest, and handleMessage(Bundle)
 * dispatches every reply by protocol class. The page's user is the last entry in the shared
 * ForumPageState list, which handleBack pops.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumCancelLikeProtocol;
import com.obnolio.microschool.protocol.ForumDeleteCommentProtocol;
import com.obnolio.microschool.protocol.ForumDeletePublishProtocol;
import com.obnolio.microschool.protocol.ForumGetTopicProtocol;
import com.obnolio.microschool.protocol.ForumHomepageProtocol;
import com.obnolio.microschool.protocol.ForumPublishCommentProtocol;
import com.obnolio.microschool.protocol.ForumPublishLikeProtocol;
import com.obnolio.microschool.protocol.UserInfoGetProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.ForumDraftManager;
import com.obnolio.xiaoxuntong.forum.ForumInfo;
import com.obnolio.xiaoxuntong.forum.ForumLike;
import com.obnolio.xiaoxuntong.forum.ForumNoticeTopicDao;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.forum.ForumSelector;
import com.obnolio.xiaoxuntong.forum.ForumSpeakerInfo;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.forum.ForumTopicStore;
import com.obnolio.xiaoxuntong.forum.UploadImageState;
import com.obnolio.xiaoxuntong.forum.VideoDraftManager;
import com.obnolio.xiaoxuntong.forum.adapter.ForumTopicAdapter;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.MSEditText;
import com.obnolio.xiaoxuntong.widget.PullToRefreshListView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.TopicListFooterView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the list's scroll, move and pull-refresh listener; the View.OnClickListener
 * onClick is empty, and clicks are wired per view instead.
 */
public class ForumDetailScreen extends BaseScreenFragment implements
		View.OnClickListener, PullToRefreshListView.OnForumScrollListener,
		PullToRefreshListView.OnMovedListener,
		PullToRefreshListView.OnPullRefreshListener {
	/**
	 * Also serves as the key for engine.setScreenArguments when a reply tap passes arguments to
	 * the screen it opens.
	 */
	public static final String TAG = "ForumDetailScreen";

	/**
	 * Input row for writing a comment; it is visible only while composing, and handleBack hides it
	 * before any navigation.
	 */
	private View replyLayout;
	/**
	 * Context of the inflated root view, set in onCreateView before initData reads display metrics
	 * and dimensions from it.
	 */
	private Context hostContext;
	/**
	 * Last ForumPageState entry, read in initData; it supplies the page user's id, name, avatar
	 * URL and fromPageType.
	 */
	private ForumAuthor forumParams;
	/**
	 * Set only in K12 mode from the "targetPage" argument; passed on when a reply opens another
	 * screen, and handed to ClassForumFragment on back.
	 */
	private String targetPage;

	/**
	 * Handles both rows of the like/comment popup. Each row's tag is an int[] of {topic position,
	 * sub-comment position, 1 if the current user already liked the topic else 0}, written by
	 * showLikeCommentMenu. The popup is dismissed after either row is handled.
	 */
	public class PopMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == AppResources.IdRes2.pop_menu_item_send_like_rl) {
				int[] posArray = (int[]) v.getTag();
				ForumTopic2 topic = topicManager.getTopics()
						.get(posArray[0]); 
				// The like and cancel-like replies look the topic up again by likeTopicIndex and
				// use forumId, so both must be set before the request goes out.
				likeTopicIndex = posArray[0]; 
				forumId = topic.getForumId();
				// A value of 1 means hasLiked was true when the menu opened, so this tap withdraws
				// the like instead of adding one.
				if(posArray[2] == 1) { 
					cancelLike(topic.getTopicId()); 
				}else {
					// The like record is kept locally only after the server confirms; the
					// ForumPublishLikeProtocol reply fills in its topic id and saves it.
					likeObj = new ForumLike(currentUser.getUserId(),
							currentUser.getUserName(), new Date());
					publishLike(topic.getTopicId()); 
				}
			}else if(v.getId() == AppResources.IdRes2.pop_menu_item_send_comment_rl) {
				int[] posArray = (int[])v.getTag();
				// The comment row is tagged only when the forum type is 0 and is hidden otherwise,
				// so the tag can be null here.
				if(posArray != null && posArray.length > 1) {
					AppLog.info("dcc", "posArray[0]=" + posArray[0] + ", posArray[1]=" + posArray[1]);
					commentMode = true;
					// The popup is opened only for taps with sub-comment position -1, so this call
					// opens a reply to the topic itself.
					onCommentItemClick(null, posArray[0], posArray[1]);
				}
			}
			likeCommentPopup.dismiss();
		}
	}
	/**
	 * Loads the header profile for the page's user. Offline, it shows the saved profile through
	 * loadLocalProfile. Otherwise it sends a user-info request, and the UserInfoGetProtocol branch
	 * of handleMessage applies the reply.
	 */
	private void fetchPersonalInfo() {
		AppLog.info("dcc", "getPersonalInfo()");
		if (!checkNetConnected(false)) {
			loadLocalProfile();
			return;
		}

		UserInfoGetProtocol pro = new UserInfoGetProtocol();
		pro.userID = topicManager.getSpeakerInfo().getSpeakerId();
		pro.command = 4663;
		// When clientPack returns null, no request is sent and nothing is shown; every request
		// method in this screen follows this pattern.
		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}
	/**
	 * Rebuilds the popup content on each call and applies the K12 or default background. The
	 * PopupWindow is created once, sized to the measured content width and to popupHeight, so it
	 * must run after initData has read popupHeight.
	 */
	public void initLikeCommentMenu(){
		boolean isK12 = false;
		if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
			isK12 = true;
		}
		likeCommentView = LayoutInflater.from(engine.getHostActivity()).inflate(AppResources.LayoutRes.forum_like_comment_pop_menu, null);
		likeCommentView.setBackgroundDrawable(engine.getHostActivity().getResources().getDrawable(isK12 ? AppResources.DrawableRes2.round_rect_blue_menu_like : AppResources.DrawableRes2.round_rect_gray_menu_like));
		likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_send_like_rl).setOnClickListener(new PopMenuClickListener());
		likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_send_comment_rl).setOnClickListener(new PopMenuClickListener());
		
		if(likeCommentPopup == null){
			// Zero measure specs are MeasureSpec.UNSPECIFIED, so the content reports its natural
			// width.
			likeCommentView.measure(0, 0);
			int width = likeCommentView.getMeasuredWidth();
			likeCommentPopup = new PopupWindow(likeCommentView, width, popupHeight, true);
			// PopupWindow needs a non-null background for outside touches to dismiss it on older
			// platform versions; an empty BitmapDrawable provides one.
			likeCommentPopup.setBackgroundDrawable(new BitmapDrawable());
		} else {
			likeCommentPopup.setContentView(likeCommentView);
		}
		likeCommentPopup.setOutsideTouchable(true); 
		// Overrides the focusable flag passed to the constructor, so the open popup does not take
		// focus from the window.
		likeCommentPopup.setFocusable(false);
		likeCommentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	/**
	 * Toggles the like/comment popup beside anchor v: shows it when hidden, dismisses it when
	 * showing. Before that, it refreshes the row tags, the like label and icon, and the K12
	 * theming from the topic's current like state.
	 */
	private void showLikeCommentMenu(View v, int commentOrLikePos, int subCommentPos) {
		
		if(likeCommentPopup != null){
			boolean isLike = topicManager.hasLiked(commentOrLikePos, currentUser.getUserId());
			
			boolean isK12 = false;
			if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
				isK12 = true;
			}
			// Same array on both rows, so the click listener reads topic position, sub-comment
			// position and like state from either.
			int[] posArray = {commentOrLikePos, subCommentPos,isLike ? 1:0}; 
			likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_send_like_rl).setTag(posArray);
			View divider = likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_send_like_separator);
			if(isK12){
				divider.setBackgroundDrawable(null);
				divider.setBackgroundColor(engine.getHostActivity().getResources().getColor(AppResources.ColorRes2.send_like_indicator_color));
			}else{
				divider.setBackgroundColor(Color.TRANSPARENT); 
				divider.setBackgroundDrawable(engine.getHostActivity().getResources().getDrawable(AppResources.DrawableRes2.pop_menu_icon_forum_divider_vertical_line));
			}
			
			final TextView commentOp = (TextView)likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_comment_tv);
			commentOp.setTextColor(engine.getHostActivity().getResources().getColor(isK12 ? AppResources.ColorRes2.tabbar_selected_text_color : AppResources.ColorRes2.gray));
			// Commenting is offered only when the forum type is 0; otherwise the row is hidden and
			// its tag is left unchanged.
			if(ForumDao.getInstance().getForumType() == 0){
				commentOp.setVisibility(View.VISIBLE);	
				likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_send_comment_rl).setTag(posArray);
			}else{
				commentOp.setVisibility(View.GONE); 
			}
			
			// Icon edge of 14 dp converted to pixels; for example, at a density of 2.0 this is 28
			// px, used for both bounds.
			int threeDPX32 =AppUtils.dipToPx(engine.getHostActivity(), 14.0F); 
			TextView likeAction = (TextView)likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_like_tv); 
			likeAction.setTextColor(engine.getHostActivity().getResources().getColor(isK12 ? AppResources.ColorRes2.tabbar_selected_text_color : AppResources.ColorRes2.gray));
			// A liked topic shows the cancel label with the solid icon; otherwise it shows the
			// like label with the outline icon.
			if(isLike){
				likeAction.setText("取消");
				Drawable likeActionIcon = engine.getHostActivity().getResources().getDrawable(isK12 ? AppResources.DrawableRes2.forum_like_solid : AppResources.DrawableRes2.pop_menu_icon_forum_like_solid);
				likeActionIcon.setBounds(0, 0, threeDPX32, threeDPX32);
				likeAction.setCompoundDrawables(likeActionIcon, null, null, null); 
			}else{
				likeAction.setText("赞");
				Drawable likeActionIcon = engine.getHostActivity().getResources().getDrawable(isK12 ? AppResources.DrawableRes2.forum_like_strock : AppResources.DrawableRes2.pop_menu_icon_forum_like);
				likeActionIcon.setBounds(0, 0, threeDPX32, threeDPX32);
				likeAction.setCompoundDrawables(likeActionIcon, null, null, null); 
			}
			
			TextView comment = (TextView)likeCommentView.findViewById(AppResources.IdRes2.pop_menu_item_comment_tv); 
			Drawable commentIcon = engine.getHostActivity().getResources().getDrawable(isK12 ? AppResources.DrawableRes2.icon_forum_comment_strock : AppResources.DrawableRes2.pop_menu_icon_forum_comment);
			commentIcon.setBounds(0, 0, threeDPX32, threeDPX32);
			comment.setCompoundDrawables(commentIcon, null, null, null);
			
			if(!likeCommentPopup.isShowing()) {
				
				int []xy = new int[2];
				v.getLocationOnScreen(xy);
				AppLog.info("dcc", "xy[0]=" + xy[0] + ", xy[1]=" + xy[1]);
				
				// Converts the adapter position of the row that holds v into a child index
				// relative to the first visible row, then records that row's on-screen bottom.
				int position = listView.getPositionForView(v);
				int first = listView.getFirstVisiblePosition();
				Rect rect = new Rect();
				View view = listView.getChildAt(position - first);
				view.getGlobalVisibleRect(rect);
				popupAnchorBottom = rect.bottom;
				
				// With RIGHT gravity the x offset is measured from the screen's right edge, so
				// screenWidth - xy[0] puts the popup's right edge at the anchor's left edge. The y
				// offset centres the popup on the anchor: an anchor at y 500 with height 60 and a
				// popup 120 high gives 500 + 30 - 60 = 470. Example x: width 1080 and anchor at
				// 900 give offset 180.
				likeCommentPopup.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, screenWidth - xy[0], xy[1] + v.getHeight()/2 - likeCommentPopup.getHeight()/2);
				engine.trackPage("/life/circle/comment", "话题评论");
			}else {
				likeCommentPopup.dismiss();
			}

		}
	}

	// Own comment: delete it; someone else's comment or the topic itself: reply
	private void onCommentItemClick(View v, int topicPos, int subCommentPos) {
		// topicPosition is recorded before branching because the publish-comment reply reads the
		// topic at that index.
		ForumTopic2 topic = topicManager.getTopics().get(topicPos);
		topicPosition = topicPos;
		if (subCommentPos == -1) {
			showReplyLayout(topicPos, -1);
			return;
		}
		ForumComment subComment = topic.getComments().get(subCommentPos);
		// commentPosition and forumId are read by the delete-comment request and its reply, which
		// removes the comment at this index from memory.
		commentPosition = subCommentPos;
		forumId = topic.getForumId();
		if (subComment.getAuthorId() == currentUser.getUserId()) {
			showDeleteCommentPopup(subComment.getCommentId());
		} else {
			showReplyLayout(topicPos, subCommentPos);
		}
	}

	/**
	 * Dismisses the progress dialog and binds the current store contents to the list. It creates
	 * the adapter once, re-registers all item listeners, adds the footer if missing, sets footer
	 * and empty-state visibility, and marks notice topics as read. It runs after every first-page
	 * load and on restore.
	 */
	private void showPage() {
		AppLog.info("dcc", "showPage() TopicListManager.getInstance().getTopicList()="
				+ topicManager.getTopics().size());
		cancelInProgress();
		// listView is null before onCreateView has found it; the progress dialog is still
		// dismissed in that case.
		if (listView == null) {
			return;
		}

		int topicSize = topicManager.getTopics().size();
		if(topicSize <= 0) {
			listView.setHeadViewVisible(false);
		}else {
			listView.setHeadViewVisible(true);
		}
		// adapter
		if (null == adapter) {
			// Created only once, over the list getTopics() returns at that moment; later calls
			// only call notifyDataSetChanged.
			adapter = new ForumTopicAdapter(engine.getHostActivity(), topicManager.getTopics(),
					false);
		}
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setCommentActionListener(new ForumTopicAdapter.CommentActionListener() {
			@Override
			public void onCommentAction(View v, int commentOrLikePos, int subCommentPos) {
				// Position -1 comes from a topic's action button and opens the like/comment popup.
				// A comment position comes from tapping that comment and leads to delete or reply.
				if(subCommentPos == -1){ 
					showLikeCommentMenu(v, commentOrLikePos, subCommentPos);
				}else { 
					onCommentItemClick(v, commentOrLikePos, subCommentPos);
				}
			}
		});
		adapter.setDeleteListener(new ForumTopicAdapter.DeleteListener() {
			@Override
			public void onDelete(int pos) {
				showDeleteTopicDialog(pos);
			}
		});
		adapter.setImageClickListener(new ForumTopicAdapter.ImageClickListener() {
			@Override
			public void onImageClick(int topPos, int picPos) {
				// Image viewer input: the topic's image list and the index of the tapped picture
				// are stored before screen 70 opens.
				UploadImageState.getInstance().setImageList(
						topicManager.getTopics().get(topPos).getImages());
				UploadImageState.getInstance().setCount(picPos);

				engine.showScreen(70);
			}
		});
		adapter.setCommentReplyListener(new ForumTopicAdapter.CommentReplyListener() {
			@Override
			public void onReply(long uId, String uName, String uAvatarUrl) {
				// Pushes the tapped user onto the shared ForumPageState list. initData uses the
				// last entry as the page's user, and handleBack removes it again.
				ForumPageState forumParamsList = ForumPageState.getInstance();
				ForumAuthor authorObj = new ForumAuthor(uId, uName,
						uAvatarUrl, 0);
				forumParamsList.getItems().add(authorObj);
				AppLog.info("FromPageType", "PersonalParamsList().size()="
						+ forumParamsList.getItems().size());
				// In K12 mode the current targetPage is forwarded in arguments keyed by this
				// screen's TAG, which initData reads back.
				if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("singlePage", true);
					bundle.putSerializable("targetPage", targetPage);
					engine.setScreenArguments(bundle,
							ForumDetailScreen.TAG);
				}
				engine.showScreen(71);
			}
		});
		adapter.setCommentLongClickListener(new ForumTopicAdapter.CommentLongClickListener() {
			@Override
			public void onCommentLongClick(int topPos, int commentPos, View v) {
				if(topPos < 0 || commentPos < 0) { 
					return;
				}
				
				// onMoved sets this flag when the list is dragged; a long press that follows a
				// drag only clears it and shows no dialog.
				if (suppressContextMenu) { 
					suppressContextMenu = false;
				} else { 
					
					showCopyDialog();
					
					// copiedText is assigned right after the dialog opens; the copy item reads it
					// only when tapped, by which time it holds this comment's text.
					copiedText = topicManager.getTopics()
							.get(topPos).getComments().get(commentPos)
							.getContent();
				}
			}
		});
		adapter.setTopicIdClickListener(new ForumTopicAdapter.TopicIdClickListener() {
			@Override
			public void onTopicIdClick(String topicId) {
				// The tapped topic id is stored in ForumDraftManager before screen 84 opens.
				ForumDraftManager.getInstance().saveDraft(topicId);
				engine.showScreen(84);
			}
		});
		adapter.setContentClickListener(new ForumTopicAdapter.ContentClickListener() {
			@Override
			public void onClick(int pos) {
				AppLog.info("itper", "点击了班级圈视频");
				// Video URL and preview image are handed over through VideoDraftManager before
				// screen 155 opens.
				VideoDraftManager.getInstance().setVideoPath(
						topicManager.getTopics().get(pos).getVideoUrl());
				VideoDraftManager.getInstance().setPreviewImagePath(
						topicManager.getTopics().get(pos).getVideoImage());
				engine.showScreen(155);
			}
		});

		// A pull-to-refresh gesture calls onRefresh, which reloads the first page.
		listView.setOnRefreshListener(ForumDetailScreen.this);

		// Inflated once and added only when the list has no footer, so repeated showPage calls
		// never stack footers.
		if (null == footerView) {
			footerView = (TopicListFooterView) engine.getHostActivity().getLayoutInflater()
					.inflate(AppResources.LayoutRes.forum_pull_listview_footer, null);
		}

		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}

		// Footer tap: online with topics, it requests the next page; online with none, it shows a
		// tip; offline, it appends the next page from the local store.
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				footerView.setMoreTextContent(getString(AppResources.StringRes2.text_loading));
				footerView.setProgressBarVisible(View.VISIBLE);
				if (AppUtils.isNetworkAvailable(engine
						.getHostActivity())) {
					// fetchHomepage(false) pages from the last loaded topic's id, so it cannot run
					// on an empty list.
					if (topicManager.getTopics()
							.size() <= 0) {
						Toast.makeText(
								engine.getHostActivity(),
								ForumDetailScreen.this
										.getString(AppResources.StringRes2.forum_get_next_page_data_empty_tip),
								Toast.LENGTH_SHORT).show();
						footerView.setMoreTextContent(getString(AppResources.StringRes2.more));
						footerView.setProgressBarVisible(View.GONE);
						footerView.setSelfVisible(View.VISIBLE);
						listView.setFooterDividersEnabled(true);
					} else { 
						fetchHomepage(false);
					}
				} else { 
					// A result of 0 from loadMoreTopics means no further cached topics, so the
					// network-disconnected tip is shown.
					int ret = topicManager.loadMoreTopics();
					if(ret == 0){ 
						showLoadMoreTip(true); 
					}else{ 
						showCachedList();
					}
				}
			}
		});

		formatFooter();
		if (topicManager.getTopics().size() <= 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		
		// Marks all notice topics as read each time the page is shown.
		ForumNoticeTopicDao.getInstance().markAllTopicsRead();
	}

	/**
	 * Shows the "more" footer only when the topic count is a positive multiple of the page size
	 * 10, since only a full last page may have more after it. For example, 20 topics show the
	 * footer, while 23 or 0 hide it and turn off footer dividers.
	 */
	private void formatFooter() {
		int size = topicManager.getTopics().size();
		int remainder = size % 10;
		AppLog.info("dcc", "formatFooter size = " + size
				+ "size % FORUM_DEF.TOPIC_PAGE_SIZE=" + remainder);

		if ((size > 0)
				&& (remainder == 0)) {
			footerView.setMoreTextContent(getString(AppResources.StringRes2.more));
			footerView.setProgressBarVisible(View.GONE);
			footerView.setSelfVisible(View.VISIBLE);
			listView.setFooterDividersEnabled(true);

		} else {
			footerView.setSelfVisible(View.GONE);
			listView.setFooterDividersEnabled(false);
		}
	}

	/**
	 * Collects the id of each stored forum in store order; it returns null rather than an empty
	 * array when no forums are stored.
	 */
	private long[] getForumIds() {
		long[] ids = null;
		List<ForumInfo> forumInfoList = ForumDbManager.getInstance()
				.getForums();
		if (forumInfoList.size() > 0) {
			ids = new long[forumInfoList.size()];
			for (int i = 0; i < forumInfoList.size(); i++) {
				ids[i] = forumInfoList.get(i).getForumId();
			}
		}

		return ids;
	}

	/**
	 * First step of loading. Mode 1 refreshes from the top with topic id 0; mode 2 asks for the
	 * page after the last loaded topic's id, so every caller passing false first checks that the
	 * list is non-empty. The reply echoes the mode, and handleMessage branches on it.
	 */
	private void fetchHomepage(boolean isRefresh) {
		AppLog.info("dcc", "refreshPersonalTopicIds()");
		ForumHomepageProtocol pro = new ForumHomepageProtocol();
		pro.command = 16661;
		pro.userId = topicManager.getSpeakerInfo().getSpeakerId();
		pro.forumIds = getForumIds();
		pro.mode = isRefresh ? (byte) 1 : (byte) 2;
		pro.topicId = isRefresh ? 0L : topicManager
				.getTopics()
				.get(topicManager.getTopics().size() - 1)
				.getTopicId();
		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}

	/**
	 * Second step of loading: requests full details for the ids that applyTopicChanges kept. The
	 * mode is echoed back so the reply either replaces the first page or appends.
	 */
	private void fetchTopicDetails(long[] ids, boolean isRefresh) {
		AppLog.info("dcc", "getPersonalTopicInfoList()");
		ForumGetTopicProtocol pro = new ForumGetTopicProtocol();
		pro.command = 16673;
		pro.mode = isRefresh ? (byte) 1 : (byte) 2;
		pro.topicIds = ids;
		pro.type = 1;
		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}

	/**
	 * Rebuilds the store's seven change lists from one homepage reply. An entry with oper 2 is a
	 * deleted topic; any other oper is kept, and its comments with oper 2 are recorded as deleted.
	 * Forum and topic ids go into parallel lists at matching indexes. Example: {id 5, oper 2} and
	 * {id 7, oper 0, with comment 3 at oper 2} give deleted topics [5], saved [7], deleted
	 * comments [3] under topic [7], and return [7].
	 */
	private long[] applyTopicChanges(List<ForumHomepageProtocol.Topic> arrayList){
		// Cleared first so the lists describe only this reply, not changes left from an earlier
		// one.
		topicManager.getDeletedTopicIds().clear();
		topicManager.getSavedTopicIds().clear();
		topicManager.getDeletedForumIds().clear();
		topicManager.getPendingForumIds().clear();
		topicManager.getDeletedCommentIds().clear();
		topicManager.getDeletedCommentTopicIds().clear();
		topicManager.getDeletedCommentForumIds().clear();
		for (int i = 0; i < arrayList.size(); i++) {
			if(arrayList.get(i).oper == 2) { 	
				AppLog.info("getTopicId", "del forumId=" + arrayList.get(i).forumId + " topicId=" + arrayList.get(i).id);
				topicManager.getDeletedTopicIds().add(arrayList.get(i).id);
				topicManager.getDeletedForumIds().add(arrayList.get(i).forumId);
			}else { 	
				AppLog.info("getTopicId", "add forumId=" + arrayList.get(i).forumId + " topicId=" + arrayList.get(i).id);
				topicManager.getSavedTopicIds().add(arrayList.get(i).id);
				topicManager.getPendingForumIds().add(arrayList.get(i).forumId);
				for(int j = 0; j < arrayList.get(i).comments.size(); j++ ) {
					ForumHomepageProtocol.Comment c = arrayList.get(i).comments.get(j);
					if(c.oper == 2) {
						topicManager.getDeletedCommentForumIds().add(arrayList.get(i).forumId);
						topicManager.getDeletedCommentTopicIds().add(arrayList.get(i).id);
						topicManager.getDeletedCommentIds().add(c.id);
					}
				}
			}
		}
		AppLog.info("dcc", "manager.getAddTopicIds().size()=" +topicManager.getSavedTopicIds().size());
		// The returned array is a copy of the saved ids and is empty, not null, when nothing was
		// added.
		long[] ids = new long[topicManager.getSavedTopicIds().size()];
		for(int k = 0; k < topicManager.getSavedTopicIds().size(); k++) {
			ids[k] = topicManager.getSavedTopicIds().get(k);
		}
		return ids;
	}
	/**
	 * When the reply adds topics, their details are fetched and the list updates in the
	 * ForumGetTopicProtocol reply. Otherwise only deletions arrived, so they are applied and the
	 * list reloads immediately.
	 */
	private void refreshTopicList(List<ForumHomepageProtocol.Topic> arrayList, boolean isRefresh) {
		AppLog.info("dcc", "refreshTopicList");

		long[] ids = applyTopicChanges(arrayList);
		if (ids != null && ids.length > 0) { 
			fetchTopicDetails(ids, isRefresh);
		} else {
			// With nothing to fetch, the marked deletions are applied now, then the first page
			// reloads on refresh or the next cached page is appended.
			topicManager.deleteMarked(); 
			if (isRefresh) {
				topicManager.loadTopics();
				showPage();
			} else {
				int ret = topicManager.loadMoreTopics();
				if (ret == 0) { 
					showLoadMoreTip(false);
				}else {
					showCachedList();
				}
			}
		}
	}

	/**
	 * Removes every whitespace character matched by \s and treats an empty remainder as blank,
	 * showing the empty-message toast. For example, "  \n" becomes "" and returns true, while " a
	 * " becomes "a" and returns false.
	 */
	private boolean isBlankInput(String raw) {

		Pattern p = Pattern.compile("\\s");
		Matcher m = p.matcher(raw);
		String data = m.replaceAll("");

		if (data.equalsIgnoreCase("")) {
			Toast.makeText(engine.getHostActivity(), AppResources.StringRes2.empty_msg_alarm,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * isNetDisconn selects the disconnected tip or the no-more-data tip. Either way the footer
	 * returns to its idle "more" state so the user can try again.
	 */
	private void showLoadMoreTip(boolean isNetDisconn){
		Toast.makeText(
				engine.getHostActivity(),
				ForumDetailScreen.this.getString(isNetDisconn ? AppResources.StringRes2.forum_get_next_page_net_disconn_tip : AppResources.StringRes2.tip_no_more_data),
				Toast.LENGTH_SHORT).show();
		footerView.setMoreTextContent(getString(AppResources.StringRes2.more));
		footerView.setProgressBarVisible(View.GONE);
		footerView.setSelfVisible(View.VISIBLE);
		listView.setFooterDividersEnabled(true);
	}
	/**
	 * Re-enables scroll paging, refreshes the adapter after topics were appended, makes sure the
	 * footer is attached, and recomputes its visibility.
	 */
	private void showCachedList(){ 
		canLoadMore = true;
		adapter.notifyDataSetChanged();
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerView);
		}
		formatFooter();
	}
	/**
	 * Online, it starts the two-step network load. Offline, it shows a tip and displays the first
	 * page from the local store at once.
	 */
	private void loadtopics(boolean isRefresh) {
		AppLog.info("dcc", "getPersonalTopicList()");		
		if (AppUtils.isNetworkAvailable(engine
				.getHostActivity())) {
			fetchHomepage(isRefresh);
		} else {
			Toast.makeText(
					engine.getHostActivity(),
					getString(AppResources.StringRes2.forum_refresh_page_net_disconn_tip),
					Toast.LENGTH_SHORT).show();
			topicManager.loadTopics();
			showPage();
		}
		
	}
	/**
	 * Uses the older android.text.ClipboardManager text API, matching the copy code below.
	 */
	public boolean hasClipboardText() {
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.hasText();
	}

	public String getClipboardText() {
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getText().toString();
	}

	/**
	 * Opens at most one copy dialog at a time; its single item puts copiedText on the clipboard.
	 * The dialog cannot be cancelled with back, but an outside tap closes it.
	 */
	public void showCopyDialog() {

		if (copyDialog != null && copyDialog.isShowing())
			return;

		copyDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(AppResources.StringRes2.copy_text))
				.setItems(
						new String[] { getString(AppResources.StringRes2.copy) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ClipboardManager clipboard = (ClipboardManager) engine
										.getHostActivity().getSystemService(
												Context.CLIPBOARD_SERVICE);
								clipboard.setText(copiedText);
							}

						}).setCancelable(false).show();

		copyDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Builds the copy menu only when a menu is pending and no drag preceded it; any other call
		// just clears the drag flag.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (contextMenuPending && !suppressContextMenu) {
			menu.setHeaderTitle(getString(AppResources.StringRes2.copy_text));
			menu.add(Menu.NONE, 1, Menu.NONE, getString(AppResources.StringRes2.copy));
			contextMenuPending = false;
		} else {
			suppressContextMenu = false;
		}

	}

	/**
	 * Every selection copies copiedText, since the menu built above has a single item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(copiedText);

		return super.onContextItemSelected(item);
	}

	/**
	 * Picks the header background in this order: a locally changed background (changedBg 1) read
	 * from a file, then the remote URL through Glide with the default image as placeholder, then
	 * the default image.
	 */
	private void loadHeaderBackground() {
		ForumSpeakerInfo speakerInfo = topicManager.getSpeakerInfo();
		 
		if (speakerInfo.getChangedBg() == 1) {
			loadBackgroundFromSd(speakerInfo);
		} else if (speakerInfo.getBackgroundUrl() != null
				&& !"".equals(speakerInfo.getBackgroundUrl())) {
			RequestOptions options = new RequestOptions();
			options.placeholder(AppResources.DrawableRes2.forum_homepage_default_bg);
			Glide.with(mContext)
					.load(speakerInfo.getBackgroundUrl()).apply(options)
					.into(listView.getHeaderBackgroundView());
		} else {
			setDefaultBackground();
		}
	}

	/**
	 * Falls back to the default image when external storage is not mounted or when decodeFile
	 * returns null for the stored path.
	 */
	private void loadBackgroundFromSd(ForumSpeakerInfo speakerInfo) {
		AppLog.info("dcc",
				"loadBgFromSd path=" + speakerInfo.getBackgroundPath());

		// 判断是否存在SD卡
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
		if (sdCardExist) {

			Bitmap bm = BitmapFactory
					.decodeFile(speakerInfo.getBackgroundPath());
			if (bm != null) {
				listView.getHeaderBackgroundView().setImageBitmap(bm);
				return;
			}
		}

		setDefaultBackground();
	}

	private void setDefaultBackground() {
		listView.getHeaderBackgroundView().setImageDrawable(
				getResources().getDrawable(
						AppResources.DrawableRes2.forum_homepage_default_bg));
	}

	/**
	 * Replaces the default avatarSize with the dimension resource before loading. A null or empty
	 * URL leaves the current portrait unchanged.
	 */
	private void loadAvatar() {
		avatarSize = this.getContext().getResources()
				.getDimensionPixelSize(AppResources.DimenRes.forum_avatar_thumb_dimen);

		ForumSpeakerInfo speakerInfo = topicManager.getSpeakerInfo();
		if (speakerInfo.getAvatarUrl() != null
				&& !"".equals(speakerInfo.getAvatarUrl())) {
			RequestOptions options = new RequestOptions();
			options.placeholder(AppResources.DrawableRes2.avatar_default_mid);
			options.override(avatarSize,avatarSize);
			Glide.with(mContext)
					.load(speakerInfo.getAvatarUrl())
					.apply(options)
					.into(listView.getPortraitImageView());
		}
	}

	/**
	 * Offline header setup from saved speaker info. When the speaker is a contact, the contact's
	 * class name becomes the name and the portrait loads from contact.getAccount(). For other
	 * users the avatar loads from the saved URL, and the background loads only when its URL is
	 * non-empty; contacts skip that check.
	 */
	private void loadLocalProfile() {
		topicManager.getSpeakerInfo().loadInfo();
		boolean isUserInContactList = false;
		Contact contact = ContactManager2.getInstance2()
				.findContactById(
						topicManager.getSpeakerInfo()
								.getSpeakerId());
		if (contact != null) {
			isUserInContactList = true;
			topicManager.getSpeakerInfo().setName(
					contact.getClassName());
			setHeaderName(topicManager.getSpeakerInfo()
					.getName());
		} else {
			setHeaderName(topicManager.getSpeakerInfo()
					.getName());
		}

		RequestOptions options = new RequestOptions();
		if (isUserInContactList) {
			options.placeholder(AppResources.DrawableRes2.avatar_default_mid);
			Glide.with(mContext).load(contact.getAccount())
					.apply(options).into(listView.getPortraitImageView());
		} else {
			loadAvatar();
			if (topicManager.getSpeakerInfo()
					.getBackgroundUrl() == null
					|| "".equals(topicManager.getSpeakerInfo()
							.getBackgroundUrl())) {
				return;
			}
		}

		// Reuses the options built above, replacing the avatar placeholder with the default
		// background.
		options.placeholder(AppResources.DrawableRes2.forum_homepage_default_bg);
		Glide
				.with(mContext)
				.load(topicManager.getSpeakerInfo()
						.getBackgroundUrl())
				.apply(options)
				.into(listView.getHeaderBackgroundView());
	}

	/**
	 * On the current user's own page the portrait text is fixed to "我"; otherwise it is the given
	 * name. The detail line shows the current user's name in both cases.
	 */
	private void setHeaderName(String defaultName) {
		if (topicManager.getSpeakerInfo().getSpeakerId() == currentUser.getUserId()) {
			listView.setPortraitText("我");
		} else {
			listView.setPortraitText(defaultName);
		}
		listView.setPortraitDetailText(currentUser.getUserName());
	}

	/**
	 * Stores the fetched details, applies the deletions that applyTopicChanges marked, then
	 * reloads the first page or appends the next page.
	 */
	private void applyTopicInfoList(List<ForumGetTopicProtocol.Topic> arrayList, boolean isRefresh) {
		topicManager.saveTopics(arrayList);
		topicManager.deleteMarked();
		if (isRefresh) {
			topicManager.loadTopics();
		} else {
			topicManager.loadMoreTopics();
		}
	}

	/**
	 * The reply is handled in the ForumDeletePublishProtocol branch, which uses the
	 * topicIdToDelete, forumId and topicPosition that showDeleteTopicDialog recorded.
	 */
	private void deleteTopic(long forumId, long topicId){
		AppLog.info("dcc", "deleteComment()");
		ForumDeletePublishProtocol pro = new ForumDeletePublishProtocol();
		pro.command = 16657; 
		pro.topicId = topicId; 
		pro.forumId = forumId;
		pro.type = 1;
		
		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}

	/**
	 * The forum id comes from the forumId field, set in onCommentItemClick, not from a parameter.
	 */
	private void deleteComment(long commentId){
		AppLog.info("dcc", "deleteComment()");
		ForumDeleteCommentProtocol pro = new ForumDeleteCommentProtocol();
		pro.command = 16659; 
		pro.commentId = commentId; 
		pro.forumId = forumId;
		pro.type = 1;

		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}

	/**
	 * replyCommentId is 0 for a reply to the topic itself and the replied comment's id otherwise,
	 * as showReplyLayout sets up in newComment.
	 */
	private void publishComment(long forumId, long topicId, long replyCommentId, String content){
		AppLog.info("dcc", "publishComment()");
		ForumPublishCommentProtocol pro = new ForumPublishCommentProtocol();
		pro.command = 16647;
		pro.forumId = forumId;
		pro.topicId = topicId;
		pro.commentId = replyCommentId;
		pro.text = content;
		pro.type = 1;

		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}

	/**
	 * forumId is the field set by the popup click handler just before this call.
	 */
	private void publishLike(long topicId){
		AppLog.info("getTopicId",
				"publishLike() topicId=" + topicId + " forumId="
						+ forumId);
		ForumPublishLikeProtocol pro = new ForumPublishLikeProtocol();
		pro.command = 16649;
		pro.forumid = forumId;
		pro.topicid = topicId;
		pro.type = 1;

		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}

	private void cancelLike(long topicId){
		AppLog.info("dcc", "cancelLike() topicId=" + topicId);
		ForumCancelLikeProtocol pro = new ForumCancelLikeProtocol();
		pro.command = 16689;
		pro.topicid = topicId;
		pro.forumId = forumId;
		pro.type = 1;

		byte[] buf = pro.clientPack();
		if (buf != null) {
			ServiceRequest req = new ServiceRequest(1, 0L, buf);
			engine.sendRequest(req);
		}
	}

	/**
	 * Kept so showCopyDialog can tell whether a copy dialog is already showing.
	 */
	private Dialog copyDialog;
	/**
	 * Text placed on the clipboard by the copy dialog and by the context menu.
	 */
	private String copiedText;
	/**
	 * Shown by showPage when the store has no topics and hidden otherwise.
	 */
	private LinearLayout emptyLayout;
	/**
	 * Text set in onCreateView, one message for the user's own page and another for someone
	 * else's.
	 */
	private TextView emptyDescription;

	/**
	 * Records the topic's position, id and forum id before asking, because the delete reply relies
	 * on them. The message changes when the topic has comments. When checkNetConnected fails on
	 * confirm, it returns before sending and before dismissing.
	 */
	public Dialog showDeleteTopicDialog(final int pos) {

		topicPosition = pos;
		topicIdToDelete = topicManager.getTopics().get(pos).getTopicId();
		forumId = topicManager.getTopics().get(pos).getForumId();
		
		String msg = getString(topicManager.getTopics().get(pos)
				.getComments().size() > 0 ? AppResources.StringRes2.confirm_delete_topic_comment
				: AppResources.StringRes2.confirm_delete_topic);
		return new AlertDialog.Builder(engine.getHostActivity())
				.setTitle(getString(AppResources.StringRes2.tip))
				.setMessage(msg)
				.setPositiveButton(getString(AppResources.StringRes2.confirm),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(!checkNetConnected()) return;
								deleteTopic(forumId,topicIdToDelete);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(AppResources.StringRes2.cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private final int refreshMode = 0x001; 
	private final int nextPageMode = 0x002;
	/**
	 * Copied from forumParams; handleBack forwards targetPage only when this is neither 1 nor 2.
	 */
	private int fromPageType = 0;
	/**
	 * Consumes K12 navigation arguments, reads screen size and popup height, builds the
	 * ForumTopicStore for the last ForumPageState entry, loads cached topics after a restore, and
	 * caches the current user. It expects hostContext to be set and ForumPageState to hold at
	 * least one entry.
	 */
	private void initData() {
		
		Bundle args = getArguments();
		boolean isK12 = false;
		if (UserInfoManager.getInstance().getUserInfo().isK12 == 1) {
			isK12 = true;
		}
		if (isK12 && args != null) {
			if (args.containsKey("singlePage") && args.getBoolean("singlePage")) {
				// The keys are removed so the same arguments are not applied again if the view is
				// created again.
				args.remove("singlePage");
				targetPage = args.getString("targetPage");
				args.remove("targetPage");
			}
		}

		screenWidth = hostContext.getResources().getDisplayMetrics().widthPixels;
		screenHeight = hostContext.getResources().getDisplayMetrics().heightPixels;
		popupHeight = this.hostContext.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_like_comment_popmenu_height_dimen);
		paramsManager = ForumPageState.getInstance();
		forumParams = paramsManager.getItems().get(
				paramsManager.getItems().size() - 1);
		if(forumParams != null) {
			topicManager = new ForumTopicStore(forumParams.getUserId());
			fromPageType = forumParams.getFromPageType();
			topicManager.getSpeakerInfo().setName(forumParams.getName());
			topicManager.getSpeakerInfo().setAvatarUrl(
					forumParams.getAvatarUrl());
			AppLog.info("fromPageType",
					"initData fromPageType=" + fromPageType
							+ "PersonalParamsList().size()="
							+ paramsManager.getItems().size());
		}

		// isRestore is set by onRestoreInstanceMap; loading the cached topics here lets
		// onCreateView show them without a fetch.
		if(isRestore){
			topicManager.loadTopics();	
		}
		currentUser = UserInfoManager.getInstance().getUserInfo();

	}

	/**
	 * The first back press only hides an open reply row. Otherwise it pops this page's
	 * ForumPageState entry and leaves, first passing targetPage to ClassForumFragment when one is
	 * set and the page was not opened with type 1 or 2.
	 */
	public void handleBack() {
		if (replyLayout.getVisibility() == View.VISIBLE) {
			replyLayout.setVisibility(View.GONE);
			return;
		}

		int size = paramsManager.getItems().size();
		if (size > 0) {
			paramsManager.getItems().remove(size - 1);
		}

		AppLog.info("fromPageType", "back line 1517 ParamsList().size()=" + size
				+ " fromPageType=" + fromPageType);
		
		if (fromPageType != 1 && fromPageType != 2 && targetPage != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("singlePage", true);
			bundle.putSerializable("targetPage", targetPage);
			engine.setScreenArguments(bundle, ClassForumFragment.TAG);
		}
		engine.backScreen();
	}

	/**
	 * These popups and their content views are created on first use and reused afterwards.
	 */
	private PopupWindow deleteCommentPopup = null;
	private View deleteCommentView = null;
	private PopupWindow spareInfoPopup = null;
	private View spareInfoView = null;
	private PopupWindow uploadPopup = null;
	private View uploadView = null;
	
	/**
	 * Set at the end of initData; used to tell own comments, likes and the own page apart.
	 */
	private UserInfo2 currentUser = null;
	private MSEditText inputEdit = null;
	
	/**
	 * Comment being written, built in showReplyLayout; on success it gets the server's comment id
	 * and is saved to the store.
	 */
	private ForumComment newComment = null;
	/**
	 * This field and those below it up to likeTopicIndex record the target of an action when it
	 * starts and are read when its reply arrives. Some of them are reset to -1 when the reply
	 * reports failure.
	 */
	private int topicPosition = -1;
	private int commentPosition = -1;
	private long commentIdToDelete = -1;
	private long topicIdToDelete = -1;
	private long forumId = -1L;
	private ForumLike likeObj = null;
	private int likeTopicIndex = -1;
	/**
	 * Last scroll state; onForumScroll starts paging only while the list is not idle.
	 */
	private int scrollState;
	
	/**
	 * Message codes for the handler: finish the pull-refresh animation, hide the footer, and start
	 * the first load.
	 */
	private final int UPDATE_VIEW = 0;
	private final int SHOW_FOOTER_DELAY = 1;
	private final int UPDATE_DATA = 2;
	private PullToRefreshListView listView = null;
	private ForumTopicAdapter adapter = null;
	private TopicListFooterView footerView = null;

	private ForumTopicStore topicManager = null;
	private ForumPageState paramsManager = null;
	/**
	 * Only onCreateContextMenu reads and clears this flag.
	 */
	private boolean contextMenuPending = false; 
	/**
	 * Set by onMoved when the list is dragged, and consumed by the next long press or context
	 * menu.
	 */
	private boolean suppressContextMenu = false; 
	/**
	 * Cleared when scroll paging starts so it cannot start twice; set again when topic details
	 * arrive or cached topics are shown.
	 */
	private boolean canLoadMore = true;
	private PopupWindow likeCommentPopup = null;
	private View likeCommentView = null;
	/**
	 * These defaults are replaced by real screen size, popup height and avatar size in initData
	 * and loadAvatar.
	 */
	private int screenWidth = 320;
	private int screenHeight = 480;
	private int popupHeight = 50;
	private int avatarSize = 44;
	/**
	 * Bottom edge of the row holding the popup's anchor, recorded each time the popup opens.
	 */
	private int popupAnchorBottom = 0;
	private int reservedIndex = 0;
	private boolean commentMode = false;
	
	/**
	 * Restores the forum list, the forum settings and the ForumPageState list from the saved map.
	 * isRestore then makes initData load cached topics and onCreateView show them without a fetch.
	 */
	@Override
	protected void onRestoreInstanceMap(HashMap<String, Object> savedMap) {
		ForumDbManager.getInstance().restoreForums(savedMap);

		ForumDao.getInstance().fromParams(savedMap);
		ForumPageState.getInstance().loadFromMap(savedMap);
		isRestore = true;
	}

	/**
	 * Writes the same three singletons that onRestoreInstanceMap reads back.
	 */
	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> saveMap) {
		ForumDbManager.getInstance().exportForums(saveMap);
		ForumDao.getInstance().toParams(saveMap);
		ForumPageState.getInstance().saveToMap(saveMap);
	}

	/**
	 * Private "data" preferences, where onPause saves photoPath under "path".
	 */
	private SharedPreferences preferences;
	/**
	 * Order matters: initData must run before the top bar setup, which reads topicManager and
	 * currentUser, and before initLikeCommentMenu, which needs popupHeight.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (engine.getHostActivity() != null) {

			// Keeps the keyboard hidden on entry and resizes the window when it opens, so the
			// reply row stays above it.
			engine.getHostActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
									| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		}

		View view = inflater.inflate(
				AppResources.LayoutRes.forum_personal_topic_list, container,
				false);
		hostContext = view.getContext();
		mContext = hostContext;

		initData();
		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(topicManager.getSpeakerInfo().getName());
		// On the user's own page the right button opens screen 82 after choosing a forum: -1 when
		// there is more than one forum, the single forum's id when there is exactly one, and only
		// a toast when there are none.
		if (topicManager.getSpeakerInfo().getSpeakerId() == currentUser.getUserId()) {
			topBar.getTitle().setText(AppResources.StringRes2.my_page);
			topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.mis_photo_manage_action);
			topBar.getRightBtn().setVisibility(View.VISIBLE);
			topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ForumSelector.getInstance().updateForumList(ForumDbManager.getInstance().getForums());
					if(ForumSelector.getInstance().getForumItems().size() > 1) {
						ForumSelector.getInstance().setSelectedForumId(-1L);
					}else if(ForumSelector.getInstance().getForumItems().size() == 1) {
						ForumSelector.getInstance().setSelectedForumId(
								ForumDbManager.getInstance().getForums().get(0)
										.getForumId()); 
					}else {
						Toast.makeText(engine.getHostActivity(), "没有评论消息。", Toast.LENGTH_SHORT).show();
						return;
					}
					
					engine.showScreen(82); 
				}
			});
		} else {
			topBar.getRightBtn().setVisibility(View.GONE);
		}
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		
		initLikeCommentMenu();

		emptyLayout = (LinearLayout) view
				.findViewById(AppResources.IdRes2.empty_ll);
		emptyDescription = (TextView) emptyLayout
				.findViewById(AppResources.IdRes2.empty_description_tv);

		listView = (PullToRefreshListView) view
				.findViewById(AppResources.IdRes2.pull_listview);
		listView.setPortraitLayoutVisible(View.VISIBLE);
		if(topicManager.getTopics().size() <= 0){
			listView.setHeadViewVisible(false);
		}
		setHeaderName(topicManager.getSpeakerInfo().getName());
		// Only on the user's own page does tapping the header background offer a new background
		// photo.
		if (currentUser.getUserId() == topicManager.getSpeakerInfo().getSpeakerId()) {
			emptyDescription.setText(AppResources.StringRes2.my_home_not_topic_tip);
			listView.getHeaderBackgroundView().setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showUploadPopup();
				}});
		} else {
			emptyDescription.setText(AppResources.StringRes2.friend_home_not_topic_tip);
		}
		listView.setMovedListener(this);		
		setDefaultBackground();
		// Cleared until showPage binds the adapter.
		listView.setAdapter(null);		
		listView.setForumOnScrollListener(this);
		// Not restored: a modal progress dialog is shown, and UPDATE_DATA is posted so the fetch
		// runs after this view is returned. showPage later dismisses the dialog. Restored: the
		// flag is consumed and cached data shown.
		if (!isRestore) { 
			showInProgress(AppResources.StringRes2.data_loading, true, true);
			handler.sendEmptyMessage(UPDATE_DATA);
		} else { 
			isRestore = false;
			showPage();
		}
		replyLayout = view.findViewById(AppResources.IdRes2.reply_comment_pop_window_layout);
		preferences = view.getContext().getSharedPreferences("data",Context.MODE_PRIVATE);
		return view;
	}
	@Override
	public void onPause() {
		// Saves photoPath whenever it is set, so it is stored before the screen pauses.
		if(photoPath != null ){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("path", photoPath);
			editor.commit();
		}
		super.onPause();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.info("dcc", "personal onActivityResult requestCode="+requestCode);
		// The upload popup is closed for every result, including cancelled and unknown ones.
		dismissUploadPopup();
		// Request 100 takes the image at photoPath. Request 200 resolves the returned Uri to a
		// path and shows an error when it cannot. Any other request code, or a result that is not
		// RESULT_OK, does nothing. Both successful paths open the homepage background's clip (77)
		// with engine.pickedPhotoPath set.
		if (requestCode == 100) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			engine.pickedPhotoPath = photoPath;
		} else {
			if (requestCode != 200 || resultCode != Activity.RESULT_OK) {
				return;
			}

			Uri photoUri = data.getData();
			engine.pickedPhotoPath = engine.getRealPathFromUri(photoUri);

			if (engine.pickedPhotoPath == null) {

				new AlertDialog.Builder(
						hostContext)
						.setTitle(AppResources.StringRes2.tip)
						.setMessage(AppResources.StringRes2.pic_error)
						.setPositiveButton(AppResources.StringRes2.confirm, null)
						.show();

				return;
			}
		}

		engine.openScreen(77, false);
	}

	/**
	 * Stores the comment id, then shows a full-width popup at the bottom of the window, created on
	 * first use. If the popup is already showing, the id is still replaced. Delete checks the
	 * network, sends the request and dismisses; when offline it leaves the popup open.
	 */
	public void showDeleteCommentPopup(long id) {
		commentIdToDelete = id;
		if (deleteCommentPopup != null) {
			if (deleteCommentPopup.isShowing())
				return;
		} else {
			deleteCommentView = LayoutInflater.from(engine.getHostActivity()).inflate(
					AppResources.LayoutRes.delete_comment_pop_window,null);

			((Button) deleteCommentView.findViewById(AppResources.IdRes2.delete_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!checkNetConnected()) return;
							deleteComment(commentIdToDelete);
							deleteCommentPopup.dismiss();
						}
					});
			((Button) deleteCommentView.findViewById(AppResources.IdRes2.cancel_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteCommentPopup.dismiss();
						}
					});
			deleteCommentPopup = new PopupWindow(engine.getHostActivity());
			deleteCommentPopup.setFocusable(true);
			deleteCommentPopup.setBackgroundDrawable(new BitmapDrawable());
			deleteCommentPopup.setContentView(deleteCommentView);

			// set Layout parameters to the pop window
			deleteCommentPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			deleteCommentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		deleteCommentPopup.showAtLocation(engine.getHostActivity().getWindow()
				.getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Prepares newComment for the chosen topic. A topic reply has zero ids and empty names; a
	 * reply to a comment carries that comment's id and author. It then re-registers the paste and
	 * send listeners, so send captures this topic, and opens the input row with the keyboard.
	 */
	public void showReplyLayout(final int topicPos, int subCommentPos) {

		AppLog.info("dcc", "showReplyCommentLayout");
		final ForumTopic2 topic = topicManager.getTopics().get(topicPos);
		if(subCommentPos == -1){
			newComment = new ForumComment(0L, currentUser.getUserId(), currentUser.getUserName(), 0L, "", "", new Date());
		}else{
			final ForumComment subComment = topic.getComments().get(subCommentPos);
			newComment = new ForumComment(subComment.getCommentId(), currentUser.getUserId(), currentUser.getUserName(), subComment.getAuthorId(), subComment.getAuthorName(), "", new Date());
		}
		newComment.setTopicId(topic.getTopicId());
		inputEdit = (MSEditText)replyLayout.findViewById(AppResources.IdRes2.input_ed);
		MSEditText.PasteListener pastListener = new MSEditText.PasteListener() {

			@Override
			public void onPaste() {
				// Paste appends the clipboard text to what is already typed instead of replacing
				// it.
				if (hasClipboardText()) {
					String text = getClipboardText();
					inputEdit.setText(inputEdit.getText().append(text));
				}
			}
		};
		inputEdit.setListener(pastListener);
		Button sendButton = (Button)replyLayout.findViewById(AppResources.IdRes2.send_btn);
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Blank text stops here with a toast, and nothing is sent.
				if(isBlankInput(inputEdit.getText().toString())) {
					return;
				}

				if(!checkNetConnected()) return;
				
				// Content is copied into newComment before sending, because the publish reply
				// saves this object once the server assigns an id.
				newComment.setContent(inputEdit.getText().toString());
				publishComment(topic.getForumId(), newComment.getTopicId(), newComment.getCommentId(), inputEdit.getText().toString());
				inputEdit.setText("");
				hiddenKeyboard();
				replyLayout.setVisibility(View.GONE);
			}
			
		});
		inputEdit.requestFocus();
		if(replyLayout.getVisibility() != View.VISIBLE){
			replyLayout.setVisibility(View.VISIBLE);
		}
		openKeyboard();
	}


	public void showUploadPopup() {
		if (uploadPopup != null) {
			if (uploadPopup.isShowing())
				return;
		} else {
			uploadView = LayoutInflater.from(engine.getHostActivity()).inflate(
					AppResources.LayoutRes.upload_pop_window, null);
			TextView title = (TextView) uploadView
					.findViewById(AppResources.IdRes2.title_tv);
			title.setVisibility(View.VISIBLE);
			title.setText(AppResources.StringRes2.popwindow_get_photo_personal_title_txt);
			((Button) uploadView.findViewById(AppResources.IdRes2.camera_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doCapture();
						}
					});
			((Button) uploadView.findViewById(AppResources.IdRes2.photos_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							doGetAlbum();
							dismissUploadPopup();
						}
					});
			((Button) uploadView.findViewById(AppResources.IdRes2.cancel_btn))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							uploadPopup.dismiss();
						}
					});
			uploadPopup = new PopupWindow(engine.getHostActivity());
			uploadPopup.setFocusable(true);
			uploadPopup.setBackgroundDrawable(new BitmapDrawable());
			uploadPopup.setContentView(uploadView);

			// set Layout parameters to the pop window
			uploadPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			uploadPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		uploadPopup.showAtLocation(engine.getHostActivity().getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Runs on the thread that created the fragment, which is the UI thread. UPDATE_VIEW ends the
	 * pull animation, SHOW_FOOTER_DELAY hides the footer, and UPDATE_DATA, posted from
	 * onCreateView, starts the profile and first-page loads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.info("dcc", "handleMessage msg.what=" + msg.what);
			if (msg.what == UPDATE_VIEW) {
				listView.finishRefresh();
			}else if(msg.what == SHOW_FOOTER_DELAY) {
				footerView.setSelfVisible(View.GONE);
				listView.setFooterDividersEnabled(false);
			}else if(msg.what == UPDATE_DATA) {
				fetchPersonalInfo(); 
				loadtopics(true); 
			}
		}
	};

	@Override
	public void onRefresh() {
		loadtopics(true);
	}

	@Override
	public void onBack() {
		
		handleBack();
	}

	/**
	 * Reloads saved speaker info and redraws the header background only when it was changed
	 * locally (changedBg 1).
	 */
	@Override
	public void refresh(boolean forward) {
		
		topicManager.getSpeakerInfo().loadInfo();
		if(topicManager.getSpeakerInfo().getChangedBg() == 1){
			loadHeaderBackground();
		}
	}

	private void dismissUploadPopup() {
		if (uploadPopup != null && uploadPopup.isShowing()) {
			uploadPopup.dismiss();
		}

	}

	/**
	 * Dispatches each server reply by its protocol class to the step that waits for it; the fields
	 * recorded when the request started identify which topic or comment the reply concerns.
	 */
	@Override
	public void handleMessage(Bundle message) {
		AppLog.info("dcc", "ForumPersonalPageScreen handleMessage");
		AbstractProtocol pro = (AbstractProtocol) message.get("pack");
		if (pro instanceof ForumHomepageProtocol) {
			ForumHomepageProtocol deserialized = (ForumHomepageProtocol) pro;
			AppLog.info("dcc", "pro.error_code=" + deserialized.errorCode
					+ ", pro.errorInfo=" + deserialized.errorInfo);

			// A homepage error also dismisses the loading dialog, since showPage will not run.
			if (deserialized.errorCode != 0) {
				cancelInProgress();
				Toast.makeText(
						engine.getHostActivity(),
						deserialized.errorInfo,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Mode 1 answers a refresh, mode 2 answers a next-page request, matching what
			// fetchHomepage sent.
			if (deserialized.mode == 1) {
				AppLog.info("dcc", "protocol.mode=" + deserialized.mode
						+ "protocol.topics.="
						+ deserialized.topics.size());
				// A non-empty reply goes through the change and detail steps. An empty one shows
				// the local first page directly.
				if (deserialized.topics != null && deserialized.topics.size() > 0) { // refresh ok
					refreshTopicList(deserialized.topics, true);
				} else {
					topicManager.loadTopics();
					showPage();
				}

				// The pull-refresh animation ends 500 ms later through the UPDATE_VIEW message.
				handler.sendEmptyMessageDelayed(UPDATE_VIEW, 500L);

			} else if (deserialized.mode == 2) {
				AppLog.info("dcc",
						"Browse FORUM_BROWSE_NEXTPAGE protocol.topics.="
								+ deserialized.topics.size());
				if (deserialized.topics != null
						&& deserialized.topics.size() > 0) {
					refreshTopicList(deserialized.topics, false);
				} else {   
					// An empty next-page reply means no more data, so the footer returns to idle
					// with a tip.
					showLoadMoreTip(false);
				}
			}
		} else if(pro instanceof ForumGetTopicProtocol) {
			ForumGetTopicProtocol deserialized = (ForumGetTopicProtocol) pro;
			AppLog.info("dcc", "ForumGetTopicProtocol pro.error_code=" + deserialized.errorCode
					+ ", pro.errorInfo=" + deserialized.errorInfo);
			// On failure it dismisses the dialog, re-enables paging and ends the pull animation,
			// so the screen does not stay in a loading state.
			if(deserialized.errorCode != 0) { // 失败
				cancelInProgress();
				canLoadMore = true;
				handler.sendEmptyMessageDelayed(UPDATE_VIEW, 500L);
				Toast.makeText(
						engine.getHostActivity(),
						AppUtils.nullToEmpty(deserialized.errorInfo),
						Toast.LENGTH_SHORT).show();
				return;
			}
			canLoadMore = true;
			if (deserialized.mode == 1) {
				AppLog.info("dcc", "protocol.mode=" + deserialized.mode
						+ "protocol.topics.="
						+ deserialized.topics.size());
				if (deserialized.topics != null && deserialized.topics.size() > 0) { // refresh ok
					applyTopicInfoList(deserialized.topics, true);
				} else {
					topicManager.loadTopics();
				}
				// Every successful mode 1 reply redraws the page, even when it has no topics.
				showPage();
				
				handler.sendEmptyMessageDelayed(UPDATE_VIEW, 500L);
			}else if (deserialized.mode == 2) {
				AppLog.info("dcc",
						"GetTopic FORUM_BROWSE_NEXTPAGE protocol.mode=" + deserialized.mode
								+"protocol.topics.="
								+ deserialized.topics.size());
				if (deserialized.topics != null
						&& deserialized.topics.size() > 0) {
					applyTopicInfoList(deserialized.topics, false);
					showCachedList();
				}
			}
		} else if (pro instanceof ForumPublishCommentProtocol) {
			ForumPublishCommentProtocol deserialized = (ForumPublishCommentProtocol) pro;
			AppLog.info("dcc", "ForumPublishCommentProtocol pro.error_code="
					+ deserialized.errorCode + ", pro.errorInfo="
					+ deserialized.errorInfo);
			if (deserialized.errorCode == 0) {
				Toast.makeText(
						engine.getHostActivity(),
						"评论成功",
						Toast.LENGTH_SHORT).show();
				
				AppLog.info("dcc",
						"protocal.commentId" + deserialized.commentId);
				// The server's id completes the pending comment, which is saved under the topic's
				// forum and then reloaded into the topic shown at topicPosition.
				newComment.setCommentId(deserialized.commentId);
				ForumTopic2 topic = topicManager.getTopics().get(topicPosition);
				newComment.setForumId(topic.getForumId());
				topicManager.saveComment(newComment);
				topic.setLikeState(2);
				topicManager.loadComment(topic,deserialized.commentId);
				adapter.notifyDataSetChanged();
			}else {
				newComment = null;
				topicPosition = -1;
				Toast.makeText(
						engine.getHostActivity(),
						AppUtils.nullToEmpty(deserialized.errorInfo),
						Toast.LENGTH_SHORT).show();
			}

		}else if(pro instanceof ForumDeleteCommentProtocol) {
			ForumDeleteCommentProtocol deserialized = (ForumDeleteCommentProtocol)pro;
			AppLog.info("dcc", "ForumDeleteCommentProtocol pro.error_code=" + deserialized.errorCode
					+ ", pro.errorInfo=" + deserialized.errorInfo);
			if(deserialized.errorCode == 0) {
				
				Toast.makeText(engine.getHostActivity(), "删除评论成功", Toast.LENGTH_SHORT).show();
				// Removes the comment from the store, then from the in-memory topic at
				// commentPosition, so the list updates without a reload.
				topicManager.deleteComment(commentIdToDelete, topicManager.getTopics().get(topicPosition).getTopicId(), topicManager.getTopics().get(topicPosition).getForumId());
				topicManager.getTopics().get(topicPosition).getComments().remove(commentPosition);
				adapter.notifyDataSetChanged();
			}else {
				commentIdToDelete = -1;
				commentPosition = -1;
				forumId = -1;
			}

		}else if(pro instanceof ForumDeletePublishProtocol){
			ForumDeletePublishProtocol deserialized = (ForumDeletePublishProtocol)pro;
			AppLog.info("dcc", "ForumDeletePublishProtocol pro.error_code=" + deserialized.errorCode
					+ ", pro.errorInfo=" + deserialized.errorInfo);
			if(deserialized.errorCode == 0) { // 成功

				// Deletes from the store, then removes the row at topicPosition from the list that
				// the adapter shows.
				topicManager.deleteTopic(topicIdToDelete,forumId);

				topicManager.getTopics()
						.remove(topicPosition);//移除要删除的topic
				adapter.notifyDataSetChanged();
			}else {
				topicPosition = -1;
				topicIdToDelete = -1;
				forumId = -1;
				Toast.makeText(engine.getHostActivity(), "删除话题失败", Toast.LENGTH_SHORT).show();
			}
		} else if (pro instanceof UserInfoGetProtocol) {
			UserInfoGetProtocol deserialized = (UserInfoGetProtocol) pro;
			AppLog.info("dcc", "UserInfoGetProtocol pro.error_code="
					+ deserialized.errorCode + ", pro.errorInfo="
					+ deserialized.errorInfo);
			if (deserialized.errorCode != 0) {
				return;
			}
			// A contact's class name takes priority over the server's user name.
			Contact contact = ContactManager2.getInstance2()
					.findContactById(
							topicManager.getSpeakerInfo()
									.getSpeakerId());
			if (contact != null) {
				topicManager.getSpeakerInfo().setName(contact.getClassName());
			} else {
				topicManager.getSpeakerInfo().setName(deserialized.userName);
			}
			setHeaderName(topicManager.getSpeakerInfo().getName());
			topicManager.getSpeakerInfo().setAvatarUrl(deserialized.avatarURL);
			topicManager.getSpeakerInfo().setBackgroundUrl(deserialized.homepageBackgroundURL);
			// Saved before the header reloads, so offline visits show the same name, avatar and
			// background.
			topicManager.getSpeakerInfo().saveInfo();

			loadHeaderBackground();
			loadAvatar();

		}else if(pro instanceof ForumPublishLikeProtocol) {
			ForumPublishLikeProtocol protocol = (ForumPublishLikeProtocol)pro;
			AppLog.info("dcc", "ForumPublishLikeProtocol pro.errorCode="
					+ protocol.errorCode + ", pro.errorInfo=" + protocol.errorInfo);
			if (protocol.errorCode == 0) {
				// likeTopicIndex and forumId were recorded by the popup click that sent this like.
				ForumTopic2 topic = topicManager.getTopics().get(likeTopicIndex);
				likeObj.setTopicId(topic.getTopicId());
				topicManager.saveLike(forumId, likeObj);
				topicManager.loadLikes(topic);
				adapter.notifyDataSetChanged();
			}else {
				likeObj = null;
				likeTopicIndex = -1;
				Toast.makeText(engine.getHostActivity(), AppUtils.nullToEmpty(protocol.errorInfo), Toast.LENGTH_SHORT).show();
			}
		}else if(pro instanceof ForumCancelLikeProtocol) {
			ForumCancelLikeProtocol protocol = (ForumCancelLikeProtocol)pro;
			AppLog.info("dcc", "ForumCancelLikeProtocol pro.errorCode="
					+ protocol.errorCode + ", pro.errorInfo=" + protocol.errorInfo);
			if (protocol.errorCode == 0) {
				ForumTopic2 topic = topicManager.getTopics().get(likeTopicIndex);
				// Removes the current user's like from the store and from the topic in memory.
				topicManager.deleteLike(topic.getTopicId(),topic.getForumId(), currentUser.getUserId());
				topicManager.removeLike(topic,currentUser.getUserId());
				adapter.notifyDataSetChanged();
			}else {
				Toast.makeText(engine.getHostActivity(), protocol.errorInfo, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onForumScrollStateChanged(AbsListView view, int mScrollState) {
		scrollState = mScrollState;
	}
	/**
	 * Starts a next-page load when the last item is visible during a scroll, the topic count is a
	 * positive multiple of 10, and no load is running. For example, 20 topics qualify and 25 do
	 * not. Offline, it appends cached topics; online, it shows the footer in its loading state and
	 * sends a next-page request.
	 */
	@Override
	public void onForumScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		int count = topicManager.getTopics().size();
		if(firstVisibleItem + visibleItemCount == totalItemCount && (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			if (count > 0 && (count % 10 == 0)) { 
				if(canLoadMore) {
					AppLog.info("dcc", "******************loading more. time="+ new Date()); 
					canLoadMore = false;
					if (!checkNetConnected(false)) { 
						if(topicManager.loadMoreTopics() == 0){ 
							showLoadMoreTip(true);
						}else{
							showCachedList(); 
						}
					}else{ 
						if (topicManager.getTopics().size() <= 0) {
							Toast.makeText(
									engine.getHostActivity(),
									ForumDetailScreen.this.getString(AppResources.StringRes2.forum_get_next_page_data_empty_tip),
									Toast.LENGTH_SHORT).show();
							footerView.setMoreTextContent(getString(AppResources.StringRes2.more));
							footerView.setProgressBarVisible(View.GONE);
							footerView.setSelfVisible(View.VISIBLE);
							listView.setFooterDividersEnabled(true);
						} else {
							footerView.setMoreTextContent(getString(AppResources.StringRes2.text_loading));
							footerView.setProgressBarVisible(View.VISIBLE);
							fetchHomepage(false);	
						}
					}
				}
			}
		}
		
	}
	/**
	 * Records a drag so the long press that ends it does not open the copy dialog or menu.
	 */
	@Override
	public void onMoved() {
		
		suppressContextMenu = true;
	}
	
	@Override
	protected void screenTrack() {
		super.screenTrack();
		engine.trackPage("/mine/homepage", "我的主页");
	}

	/**
	 * Resolves the string resource and delegates to the string overload with the same flags.
	 */
	@Override
	public void showInProgress(int messageId, boolean allowCancel, boolean modal) {
		showInProgress(getString(messageId), allowCancel, modal);
	}
}
