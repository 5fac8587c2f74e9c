/*
 * Shows the comment notices of the selected forum in a list backed by the notice list of the
 * ForumNoticeCommentDao singleton, with the adapter redrawn after every change to that list. When
 * ForumSelector holds more than one forum, a hidden radio group opened from the title lets the
 * user switch forum, and each button shows its unread and read counts. A footer row loads earlier
 * read notices one batch at a time, a bottom popup deletes every notice of the forum, and a
 * long-press context menu deletes one notice. onCreateView must run first, since it sets the
 * manager, views, adapter and currentTopic that the other methods use.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumComment;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.ForumNoticeCommentDao;
import com.obnolio.xiaoxuntong.forum.ForumSelector;
import com.obnolio.xiaoxuntong.forum.ForumSettings;
import com.obnolio.xiaoxuntong.forum.ForumSummary;
import com.obnolio.xiaoxuntong.forum.ForumTopic;
import com.obnolio.xiaoxuntong.forum.ForumTopic2;
import com.obnolio.xiaoxuntong.forum.adapter.NoticeAdapter;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.HashMap;
import java.util.List;

public class ForumNoticeListScreen extends BaseScreenFragment{
	public static String TAG = ForumNoticeListScreen.class.getCanonicalName();
	
    private NoticeAdapter adapter;
    private ForumNoticeCommentDao noticeManager;
    private ListView listView;
    private View footerView;
    private TextView footerText;
    private int selectedPosition = 0;
    private PopupWindow popupWindow = null;
    private View popupView = null;
    private RadioGroup filterGroup = null;
    private TopBar topBar;
    private String targetPage;
    private int selectedIndex = 0;
    /**
     * Turns a forum name into a message title by dropping the last two characters when "论坛" occurs
     * after the first position. For example, "校园论坛" has length 4 and the match is at index 2, so
     * the result is "校园消息". A name that is just "论坛" fails len > 2 and becomes "论坛消息".
     */
    private String toMessageTitle(String title) {
    	int len = title.length();
    	if(len > 2 && title.indexOf("论坛") > 0) {
    		return title.substring(0 , len - 2) + "消息";
    	}
    	return title + "消息" ;
    }
    /**
     * Shows the footer only for a positive multiple of ten. For example, 20 shows it, while 15 or
     * 0 hides it.
     */
    private void updateFooterByCount(int count) {
    	if(count <= 0 || (count % 10) != 0) {
    		footerView.setVisibility(View.GONE);
    		listView.setFooterDividersEnabled(false);
    	}else {
    		footerView.setVisibility(View.VISIBLE);
    		listView.setFooterDividersEnabled(true);
    	}
    }
    /**
     * Compares the rows loaded so far with the forum's total read count. A total of zero or less
     * shows the no-data text. Once the loaded rows reach the total, the footer is hidden.
     * Otherwise it offers earlier messages, so 10 loaded of 25 keeps it visible.
     */
    private void showFooterTip(int readRows , int totalRows) {
    	AppLog.info("dcc", "changeFooterTextTip count=" + readRows + ", total=" + totalRows);
    	if(totalRows <= 0) {
    		footerText.setText(getString(AppResources.StringRes2.forum_notice_no_data));
			footerView.setVisibility(View.VISIBLE);
			listView.setFooterDividersEnabled(true);
    	}else {
    		if(totalRows <= 0 || readRows >= totalRows) {
    			footerView.setVisibility(View.GONE);
    			listView.setFooterDividersEnabled(false);
    		}else {
    			footerText.setText(getString(AppResources.StringRes2.forum_notice_read_early_msg));
    			footerView.setVisibility(View.VISIBLE);
    			listView.setFooterDividersEnabled(true);
    		}
    	}
    }
    /**
     * Linear scan by comment id, used to avoid adding the same comment to a topic twice.
     */
    private boolean containsNotice(long id , List<ForumComment> list) {
    	boolean ret = false;
    	for(int i = 0 ; i < list.size(); i++) {
    		ForumComment notice = list.get(i);
    		if(notice.getCommentId() == id) {
    			ret = true;
    			break;
    		}
    	}
    	return ret;
    }
    
    /**
     * Summary of the forum at selectedIndex. Its view count holds the forum's read-notice count
     * and serves as the total in the footer tips.
     */
    private ForumSummary currentTopic = null;
    /**
     * With a single forum no buttons are built and only the read count is stored. Otherwise it
     * adds one button per forum in list order, so child i of filterGroup matches forum i, which
     * refreshFilterButtons relies on. Reply count is reused for the unread count and view count
     * for the read count, so 3 unread and 12 read gives a label ending in "(3/12)".
     */
    private void buildFilterButtons() {
		List<ForumSummary> list = ForumSelector.getInstance().getForumItems();
		if(list.size() <= 1) {
			ForumSummary topic = list.get(0);
			topic.setViewCount(noticeManager.getReadCountByForum(list.get(0).getId()));
			return;
		}
		for(int i = 0 ;i< list.size();i++) {
			final int index = i;
			final ForumSummary topic = list.get(i);
			RadioButton btn = new RadioButton(engine.getCurrentActivity());
			final String title = toMessageTitle(topic.getName());
			topic.setReplyCount(noticeManager.getUnreadCountByForum(list.get(i).getId()));
			topic.setViewCount(noticeManager.getReadCountByForum(list.get(i).getId()));
			String btnTitle = title + "(" + topic.getReplyCount() + "/" + topic.getViewCount() + ")"; 
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(AppResources.DimenRes.forum_notice_radio_btn_font_size));
			btn.setText(btnTitle);
			final long forumId = list.get(i).getId();
			// A button becoming checked switches the whole screen to its forum: the selector id,
			// the reloaded unread notices, the title and the footer tip. A button losing its check
			// marks the forum it stood for as read.
			btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						AppLog.info("dcc", "index=" + index);
						selectedIndex = index;
						currentTopic = ForumSelector.getInstance().getForumItems().get(selectedIndex);
						filterGroup.setVisibility(View.GONE);
						setFooterVisibleAt(0);
						ForumSelector.getInstance().setSelectedForumId(forumId);
						refreshFilterButtons();
						noticeManager.loadUnreadNotices(ForumSelector.getInstance().getSelectedForumId());
						adapter.notifyDataSetChanged();
						topBar.getTitle().setText(title);
						showFooterTip(noticeManager.getNotices().size() , currentTopic.getViewCount());
					}else {
						noticeManager.markForumRead(forumId);
						refreshFilterButtons();
					}
				}
			});
			
			// Also hides the group when the already-checked button is tapped, since that tap
			// raises no check change.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					filterGroup.setVisibility(View.GONE);
					setFooterVisibleAt(0);
					AppLog.info("dcc", "onClick=" + index);
				}
			});
			filterGroup.addView(btn , new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT , WindowManager.LayoutParams.WRAP_CONTENT));
		}
	}
    /**
     * Like showFooterTip, but takes the total from currentTopic. For example, 10 read rows against
     * a total of 30 leaves 20 remaining, so the earlier-messages prompt shows. A readCount of zero
     * shows the no-data text.
     */
    private void refreshFooterTip(int readCount) {
    	int totalRows = currentTopic.getViewCount();
    	if(readCount <= 0) {
    		footerText.setText(getString(AppResources.StringRes2.forum_notice_no_data));
			footerView.setVisibility(View.VISIBLE);
			listView.setFooterDividersEnabled(true);
    	}else {
    		if(readCount <= 0 || totalRows - readCount <= 0) {
    			footerView.setVisibility(View.GONE);
    			listView.setFooterDividersEnabled(false);
    		}else {
    			footerText.setText(getString(AppResources.StringRes2.forum_notice_read_early_msg));
    			footerView.setVisibility(View.VISIBLE);
    			listView.setFooterDividersEnabled(true);
    		}
    	}
    }
    
    /**
     * Copies each unread notice whose status is "0" into ForumDao as a ForumComment. It then
     * attaches that comment to every ForumTopic2 whose topic id equals the notice's author id, and
     * flags the notice read so a later pass skips it.
     */
    private void syncNewNotices() {
    	ForumDao dao = ForumDao.getInstance();
    	ForumNoticeCommentDao mgr = ForumNoticeCommentDao.getInstance();
    	ForumComment unReadForum = null;
    	List<ForumTopic> notices = mgr.getNotices();
    	if(notices.size() > 0) {
    		for(int i = 0; i < notices.size(); i++) {
    			long forumId = notices.get(i).getAuthorId();
    			ForumTopic unreadTopic = notices.get(i);
    			if(unreadTopic.isRead() || !unreadTopic.getStatus().equals(String.valueOf(0))) {
    				continue;
    			}
    			unReadForum =
    					new ForumComment(unreadTopic.getUpdateTime(), unreadTopic.getId(), unreadTopic.getTitle(), unreadTopic.getViewCount(),
    							unreadTopic.getImageUrl(), unreadTopic.getAuthorName(), unreadTopic.getPublishDate());
    			unReadForum.setTopicId(forumId);
    			
    			dao.saveComment(unReadForum);
    			
    			int size2 = dao.getTopics().size();
    			for(int j = 0 ; j < size2; j++) {
    				ForumTopic2 topic = dao.getTopics().get(j);
    				if(forumId == topic.getTopicId()) {
    					// Skips topics that already hold a comment with this id.
    					if(!containsNotice(unReadForum.getCommentId(), topic.getComments())) {
    						topic.getComments().add(unReadForum);
    					}
    				}
    			}
    			unreadTopic.setRead(true);
    		}
    	}
    }
    //n为0时显示底部的点击加载更多, 否则隐藏
    private void setFooterVisibleAt(int n) {
    	if(n == 0) {
    		footerView.setVisibility(View.VISIBLE);
    		listView.setFooterDividersEnabled(true);
    	}else {
    		footerView.setVisibility(View.GONE);
    		listView.setFooterDividersEnabled(false);
    	}
    }
    /**
     * Clears both the stored rows and the in-memory list that the adapter draws from.
     */
    private void clearAllNotices() {
    	//先删除数据, 再改变View的可见性
    	noticeManager.deleteNotices(ForumSelector.getInstance().getSelectedForumId());
    	noticeManager.getNotices().clear();
    	refreshFilterButtons();
    	adapter.notifyDataSetChanged();
    	// Both counts at zero take the no-data branch of showFooterTip.
    	showFooterTip(0 , 0);
    }
    /**
     * If the selected id matches no forum, selectedIndex keeps its previous value, which starts at
     * 0.
     */
    private void findSelectedIndex() {
    	long selectedId = ForumSelector.getInstance().getSelectedForumId();
    	int size = ForumSelector.getInstance().getForumItems().size();
    	if(size <= 1) {
    		selectedIndex = 0;
    		return;
    	}
    	List<ForumSummary> list = ForumSelector.getInstance().getForumItems();
    	
    	for(int i = 0 ; i<size; i++) {
    		if(selectedId == list.get(i).getId()) {
    			selectedIndex = i;
    			break;
    		}
    	}
    }
    
    /**
     * Updates labels in place on the buttons built by buildFilterButtons, matched by index. It
     * must not run before those buttons exist when there are several forums.
     */
    private void refreshFilterButtons() {
    	List<ForumSummary> list = ForumSelector.getInstance().getForumItems();
		if(list.size() <= 1) {
			ForumSummary topic = list.get(0);
			topic.setViewCount(noticeManager.getReadCountByForum(list.get(0).getId()));
			return;
		}
		for(int i = 0 ;i< list.size();i++) {
			final ForumSummary topic = list.get(i);
			RadioButton canvas = (RadioButton)filterGroup.getChildAt(i);
			final String title = toMessageTitle(topic.getName());
			topic.setReplyCount(noticeManager.getUnreadCountByForum(list.get(i).getId()));
			topic.setViewCount(noticeManager.getReadCountByForum(list.get(i).getId()));
			String btnTitle = title + "(" + topic.getReplyCount() + "/" + topic.getViewCount() + ")"; 
			canvas.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(AppResources.DimenRes.forum_notice_radio_btn_font_size));
			canvas.setText(btnTitle);
		}
    }
    /**
     * Does nothing while the popup is showing. The popup is built once on first use and reused
     * after that. The delete button clears the forum's notices before dismissing.
     */
    public void showDeletePopup() {
    	if(popupWindow != null && popupWindow.isShowing()) {
    		
    	}else {
    		if(popupWindow == null) {
    			popupView = (LayoutInflater.from(engine.getCurrentActivity()).inflate(AppResources.LayoutRes.delete_comment_notice_pop_window, null));
    			Button deleteBtn = (Button) popupView.findViewById(AppResources.IdRes2.delete_btn);
    			deleteBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clearAllNotices();
						popupWindow.dismiss();
					}
				});
    			Button cancelBtn = (Button) popupView.findViewById(AppResources.IdRes2.cancel_btn);
    			cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
    			popupWindow = new PopupWindow(engine.getCurrentActivity());
    			popupWindow.setFocusable(true);
    			// PopupWindow needs a background drawable so that outside touches and the back key
    			// can dismiss a focusable popup.
    			popupWindow.setBackgroundDrawable(new BitmapDrawable());
        		popupWindow.setContentView(popupView);
        		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        		popupWindow.setAnimationStyle(AppResources.StyleRes2.popuStyle);
    		}
    		popupWindow.showAtLocation(engine.getCurrentActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    	}
    	
    }
	@Override
	public void handleMessage(Bundle extraParams) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * In single-forum mode, the target page captured in onCreateView is handed to
	 * ForumTopicListScreen before going back.
	 */
	@Override
	public void onBack() {
		if(targetPage != null) {
			final Bundle params = new Bundle();
			params.putSerializable("singlePage", true);
			params.putSerializable("targetPage", targetPage);
			engine.putScreenParams(params , ForumTopicListScreen.TAG);
		}
		engine.goBack();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AppLog.info("dcc", "onContextItemSelected");
		// selectedPosition comes from the last long-click. The notice's update time, author id and
		// reply count identify the row to delete. Only the delete entry is added to the menu, so
		// the item itself is not checked.
		noticeManager.deleteComment(noticeManager.getNotices().get(selectedPosition).getUpdateTime() , noticeManager.getNotices().get(selectedPosition).getAuthorId() , noticeManager.getNotices().get(selectedPosition).getReplyCount());
		noticeManager.getNotices().remove(selectedPosition);
		refreshFilterButtons();
		adapter.notifyDataSetChanged();
		//当前Notice全部删除了
		if(noticeManager.getNotices().size() <= 0) {
			int readCount = noticeManager.loadReadNotices(ForumSelector.getInstance().getSelectedForumId());
			refreshFooterTip(readCount);
			adapter.notifyDataSetChanged();
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AppLog.info("dcc", "onCreateContextMenu");
		String mMessageType=noticeManager.getNotices().get(selectedPosition).getTitle();
		menu.setHeaderTitle(mMessageType);
		menu.add(0 , 1 , 0 , getString(AppResources.StringRes2.del_msg));
	}

	/**
	 * Reads one-shot arguments, then builds the top bar, filter group, footer and list. Unread
	 * notices come first, and read notices are loaded only when there are none.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle params = getArguments();
		boolean singleForumMode = UserInfoManager.getInstance()
				.getUserInfo().forumMode==1;
		// The singlePage flag is removed after first use so that a recreated view does not act on
		// it again. targetPage is kept for onBack and item clicks.
		if(singleForumMode && (params != null)) {
			if(params.containsKey("singlePage")) {
				if(params.getBoolean("singlePage")) {
					//只打开这一次
					params.remove("singlePage");
					//保存要跳至的目标页面
					targetPage = params.getString("targetPage");
					params.remove("targetPage");
				}
			}
		}
		View v = inflater.inflate(AppResources.LayoutRes.forum_notice_list , container , false);
		noticeManager = ForumNoticeCommentDao.getInstance();
		findSelectedIndex();
		currentTopic = ForumSelector.getInstance().getForumItems().get(selectedIndex);
		topBar  = (TopBar) v.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		final String title = toMessageTitle(currentTopic.getName());
		topBar.getTitle().setText(title);
		topBar.getTitle().setClickable(true); 
		topBar.getTitle().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppLog.info("dcc", "onClick title");
				// With one forum there are no filter buttons, so tapping the title does nothing.
				if(ForumSelector.getInstance().getForumItems().size() <= 1) {
					return;
				}
				//每次点击都会强制选择选中,而不会根据前一个选择的状态改变
				if(filterGroup.getVisibility() == View.GONE) {
					((RadioButton)filterGroup.getChildAt(selectedIndex)).setChecked(true);
					filterGroup.setVisibility(View.VISIBLE);
					// View.GONE is nonzero, so this hides the footer, while View.VISIBLE is 0 and
					// shows it.
					setFooterVisibleAt(View.GONE);
				}else {
					filterGroup.setVisibility(View.GONE);
					setFooterVisibleAt(View.VISIBLE);
				}
			}
		});
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getRighTextView().setVisibility(View.VISIBLE);
		topBar.getRighTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		topBar.getRighTextView().setText(AppResources.StringRes2.delete);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeletePopup();
			}
		});
		
		filterGroup = (RadioGroup) v.findViewById(AppResources.IdRes2.filter_rg);
		// Runs before listView and footerView are assigned. This works because the button
		// listeners only use them when fired later.
		buildFilterButtons();
		listView = (ListView) v.findViewById(AppResources.IdRes2.listView);
		footerView = inflater.inflate(AppResources.LayoutRes.forum_notice_list_footer, null);
		footerText = (TextView) footerView.findViewById(AppResources.IdRes2.footer_content_tv);
	    noticeManager.loadUnreadNotices(ForumSelector.getInstance().getSelectedForumId());
	    if(noticeManager.getNotices().size() <= 0) {
			// Long.MAX_VALUE as the cutoff loads the newest read notices.
			int readCount = noticeManager.loadReadNoticesBefore(ForumSelector.getInstance().getSelectedForumId() , Long.MAX_VALUE);
			refreshFooterTip(readCount);
		}
	    // The adapter is given the manager's notice list. The rest of the screen changes that list
	    // and then calls notifyDataSetChanged.
	    adapter = new NoticeAdapter(engine.getCurrentActivity(),noticeManager.getNotices());
	    // Pages backwards, loading read notices older than the last one shown, or the newest ones
	    // when the list is empty. The footer tip then compares the list size with the forum's read
	    // total.
	    footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int size = noticeManager.getNotices().size();
				if(size <= 0) {
					noticeManager.loadReadNoticesBefore(ForumSelector.getInstance().getSelectedForumId() , Long.MAX_VALUE);
				}else {
					noticeManager.loadReadNoticesBefore(ForumSelector.getInstance().getSelectedForumId() , noticeManager.getNotices().get(size - 1).getUpdateTime());
				}
				int totalCount = 0;
				totalCount = currentTopic.getViewCount();
				showFooterTip(noticeManager.getNotices().size(), totalCount);
				adapter.notifyDataSetChanged();
			}
		});
	    registerForContextMenu(listView);
	    // Adds the footer only if none is attached, and before setAdapter as older ListView
	    // versions require.
	    if(listView.getFooterViewsCount() <= 0) {
	      	  listView.addFooterView(footerView);
	    }
		listView.setAdapter(adapter);
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Records the row for the context menu. Returning false lets the long
						// press go on to the menu registered on the list.
						selectedPosition = arg2;
						return false;
					}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				AppLog.info("dcc", "onRecycleViewItemClick pos=" + pos);
				if(noticeManager.getNotices().size() <= 0) {
					return;
				}
				// The notice's author id, reply count and type are handed over as user id, forum
				// id and list mode for the screen opened next.
				ForumSettings.getInstance().setUserId(noticeManager.getNotices().get(pos).getAuthorId());
				ForumSettings.getInstance().setSelectedForumId(noticeManager.getNotices().get(pos).getReplyCount());
				ForumSettings.getInstance().setListMode(noticeManager.getNotices().get(pos).getType());
				if(targetPage != null) {
					final Bundle params2 = new Bundle();
					params2.putSerializable("singlePage", true);
					params2.putSerializable("targetPage", targetPage);
					engine.putScreenParams(params2, ForumTopicDetailScreen.className);
				}
				engine.openScreen(72);
				
			}
		});
		return v;
	}
	/**
	 * On becoming visible again, an empty list is refilled with read notices. Otherwise the footer
	 * is shown only when the count of read notices older than the last one shown is a positive
	 * multiple of ten.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden) {
			
		}else {
			if(noticeManager.getNotices().size() <= 0) {
				int readCount = noticeManager.loadReadNotices(ForumSelector.getInstance().getSelectedForumId());
				refreshFooterTip(readCount);
			}else {
				int size = noticeManager.getNotices().size();
				int countBefore = noticeManager.countReadNoticesBefore(ForumSelector.getInstance().getSelectedForumId() , noticeManager.getNotices().get(size - 1).getUpdateTime());
				updateFooterByCount(countBefore);
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onRestoreInstanceMap(HashMap<String, Object> map) {
		AppLog.info("dcc", "ForumTopicListScreen onRestoreInstanceMap()");
		isRestore = true;
		ForumDbManager mgr = ForumDbManager.getInstance();
		mgr.restoreForums(map);
		
		ForumDao dao = ForumDao.getInstance();
		
		dao.fromParams(map);
		
		ForumSelector.getInstance().updateForumList(mgr.getForums());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the selected forum read each time the screen resumes.
		noticeManager.markForumRead(ForumSelector.getInstance().getSelectedForumId());
	}

	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> map) {
		ForumDbManager mgr = ForumDbManager.getInstance();
		mgr.exportForums(map);
        ForumDao dao = ForumDao.getInstance();
		
		dao.toParams(map);
	}

	/**
	 * Fetches newly arrived unread notices and copies them into ForumDao before the forum is
	 * marked read. It then updates the button counts, the list and the footer, using the current
	 * list size as the read count.
	 */
	@Override
	public void refresh(boolean isRefreshing) {
		AppLog.info("dcc", "ForumNoticeListScreen refresh");
		
		noticeManager.loadNewUnreadNotices(ForumSelector.getInstance().getSelectedForumId());
		
		syncNewNotices();
		
		noticeManager.markForumRead(ForumSelector.getInstance().getSelectedForumId());
		
		refreshFilterButtons();
		
		adapter.notifyDataSetChanged();
		
		refreshFooterTip(noticeManager.getNotices().size());
	}

}
