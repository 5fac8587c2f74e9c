/*
 * Shows the user's school and class forums as grouped rows and opens a forum's topic screen when a
 * row is tapped. On creation it sends a forum list request and at once draws rows from the forums
 * already stored in the database. When the reply arrives in handleMessage, the stored forums are
 * replaced by the reply's and the rows are rebuilt. The in-memory list shared by these steps lives
 * in the ForumDbManager singleton, and the chosen forum is passed to the next screen through the
 * ForumDao singleton and the engine. Each group gets a header row followed by one row per forum,
 * and forumIndexMap records which child of the list layout each non-header row occupies.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ForumListProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.forum.ForumFlags;
import com.obnolio.xiaoxuntong.forum.ForumInfo;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForumListScreen extends BaseScreenFragment implements
		View.OnClickListener {

	/**
	 * Kept from onCreateView so addForumItem can inflate rows; it is null before that.
	 */
	private LayoutInflater inflater;

	/**
	 * Pixel size of the square thumbnail passed to Glide; 44 holds only until onCreateView reads
	 * the dimension resource.
	 */
	private int avatarSize = 44;

	private LinearLayout forumListLayout;
	private UserInfo2 contactAccount;

	private Button refreshButton;
	private RelativeLayout refreshLayout;
	private TopBar topBar;

	/**
	 * 其他圈子的数量
	 */
	private int otherForumCount = 0;
	/**
	 * 存放其他圈子的标识
	 */
	private HashMap forumIndexMap = new HashMap();

	/**
	 * The same ForumDbManager singleton that applyForumList fills, so refreshForumViews(false, …)
	 * sees the reply without reading the database.
	 */
	private ForumDbManager forumManager;

	/**
	 * 获取圈子封面和最后发言人相关信息
	 */
	private void loadForumList() {
		AppLog.info("dcc", "getForumList()");
		ForumListProtocol forumListProtocol = new ForumListProtocol();
		forumListProtocol.command = 16641;
		// clientPack may return null, and then nothing is sent and the rows come only from the
		// database.
		byte data[] = forumListProtocol.clientPack();
		if (null != data) {
			engine.sendRequest(new ServiceRequest(1, 0L, data));
		}
	}

	/**
	 * 同步数据
	 * 
	 * @param pro
	 */
	private void applyForumList(ForumListProtocol pro) {
		AppLog.info("dcc", "synchLocalToShowRefresh");

		ForumDbManager dbManager = ForumDbManager.getInstance();
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

		// The in-memory list and the stored forums are both wiped first, so the reply fully
		// replaces them; with an empty reply both stay empty, because the save below is skipped.
		dbManager.getForums().clear();
		
		// 把数据库也清空
		ForumDbManager.deleteForums(MicroSchoolDatabase.getDatabase());

		// 同步数据
		for (int i = 0; i < pro.forums.size(); i++) {
			ForumListProtocol.Forum forumItem = pro.forums.get(i);
			AppLog.verbose("loadForum from net classId=" + forumItem.classId
					+ " ForumId= " + String.valueOf(forumItem.forumId) + " ");
			// Every forum is stamped with the current user's id, read once above from
			// UserInfoManager.
			ForumInfo newInfo = new ForumInfo(userId,
					forumItem.forumId, forumItem.forumName,
					forumItem.lastSpeaker, forumItem.lastSpeakerName,
					forumItem.lastSpeakerAvatarURL,
					forumItem.lastContent, forumItem.backgroundImage,
					forumItem.role, forumItem.commentLimit, forumItem.type, forumItem.schoolId, forumItem.classId);

			newInfo.setBackgroundLocalPath(dbManager
					.getBackgroundImagePath(forumItem.forumId));
			dbManager.getForums().add(newInfo);
		}
		// 把数据保存到数据库
		if (pro.forums.size() > 0) {
			dbManager.saveToDatabase();
		}
	}

	/****
	 * forumIndex 添加的顺序index positionType 0为首元素，有区别
	 * 1为中间元素 2为最后一个元素
	 ****/
	@SuppressWarnings("deprecation")
	private void addForumItem(final ForumInfo forum, int forumIndex,int positionType) {

		// 加载forum_item布局
		LinearLayout itemLayout = (LinearLayout) inflater.inflate(
				AppResources.LayoutRes.forum_list_item, null);
		// forum_item_rl is the row that gets the background, margins and click handler; its left
		// padding is read here and reapplied on both sides at the end.
		RelativeLayout view = (RelativeLayout) itemLayout
				.findViewById(AppResources.IdRes2.forum_item_rl);
		int paddingLeft = view.getPaddingLeft();
		// mp is the row's own layout params object, edited in place for topMargin and set back on
		// the row at the end.
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		TextView forumNameTv = (TextView) itemLayout
				.findViewById(AppResources.IdRes2.forum_name_tv);
		ImageView lastSpeakerIv = (ImageView) itemLayout
				.findViewById(AppResources.IdRes2.lastspeaker_iv);
		TextView unReadCntTv = (TextView) itemLayout
				.findViewById(AppResources.IdRes2.unReadCnt_tv);
		ImageView forumIv = (ImageView) itemLayout
				.findViewById(AppResources.IdRes2.forum_iv);
		ImageView arrow_Iv = (ImageView) itemLayout
				.findViewById(AppResources.IdRes2.arrow_iv);

		// A null or empty background hides the image view; otherwise Glide loads it as an
		// avatarSize square with the default avatar as placeholder.
		if (forum.getBackground() != null && (!"".equals(forum.getBackground()))) {
			lastSpeakerIv.setVisibility(View.VISIBLE);
			
			RequestOptions requestParam = new RequestOptions();
		    requestParam.override(avatarSize,avatarSize);
		    requestParam.placeholder(AppResources.DrawableRes2.avatar_default_mid);
			Glide.with(mContext).load(forum.getBackground()).apply(requestParam).into(lastSpeakerIv);  
		} else {
			lastSpeakerIv.setVisibility(View.GONE);
		}

		// 为forum添加点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped forum is handed on through ForumDao: setForumType receives the
				// comment limit, setSortType receives the forum type, and editing is on only for
				// role 2.
				ForumDao.getInstance().setForumId(forum.getForumId());
				ForumDao.getInstance().setForumName(forum.getForumName());
				ForumDao.getInstance().setForumType(forum.getCommitLimit());
				ForumDao.getInstance().setEditing(
						forum.getRole() == 2);
				ForumDao.getInstance().setSchoolId(forum.getSchoolId());
				ForumDao.getInstance().setSortType(forum.getForumType());
				if (forum.getForumType() == 1) { // the topic screen picks a class forum again by the kept class
					engine.setClassId(forum.getClassId());
				}
				// hasMore is reset and cached topics are cleared, so the topic screen starts from
				// an empty list for this forum.
				ForumDao.getInstance().setHasMore(true);
				ForumDao.getInstance().getTopics().clear();
				
				AppLog.info("dcc", "forum.getRole()="+forum.getRole());
				AppLog.verbose("ForumGetTopicProtocol", 
						" ForumType()= "+forum.getForumType()+" forumId="+forum.getForumId()+ " schoolId="+ forum.getSchoolId());
				
				// Screen 73 opens only when external storage is mounted and hasEnoughStorage is
				// true; each failure shows its own toast and the current screen stays.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (AppUtils.hasEnoughStorage()) {
						engine.showScreenWithHistory(73);
					} else {
						Toast.makeText(
								engine.getCurrentActivity(),
								ForumListScreen.this
										.getString(AppResources.StringRes2.tip_sdcard_nomore_space_forum),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							engine.getCurrentActivity(),
							ForumListScreen.this
									.getString(AppResources.StringRes2.tip_sdcard_cannot_use_2),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		// 设置每个item的背景
		int topMargin;
		// If the margin dimension cannot be read, the method returns before the row is added, so
		// that forum shows no row and gets no map entry.
		try {
			topMargin = getResources().getDimensionPixelSize(
					AppResources.DimenRes.forum_layout_margin_top);
		} catch (Exception e) {
			return;
		}

		// positionType 0 is a group header that uses the forum only for its type: 校园圈 for type 2,
		// 班级圈 otherwise, with no click, avatar or arrow. 1 and 2 are middle and last rows showing
		// the forum name. Any other value draws a standalone row, which refreshForumViews never
		// passes.
		if (positionType == 0) {
			view.setBackgroundResource(AppResources.DrawableRes2.is_preference_first_item);
			mp.topMargin = topMargin;
			
			lastSpeakerIv.setVisibility(View.GONE);
			arrow_Iv.setVisibility(View.GONE);
			view.setOnClickListener(null);
			String forumType;
			if (forum.getForumType() == 2) {
				forumIv.setImageResource(AppResources.DrawableRes2.school_forum_icon);
				forumType = "校园圈";
			} else {
				forumIv.setImageResource(AppResources.DrawableRes2.class_forum_icon);
				forumType = "班级圈";
			}
			forumNameTv.setText(forumType);
		} else if (positionType == 1) {
			view.setBackgroundResource(AppResources.DrawableRes2.is_preference_item);
			mp.topMargin = 0;
			forumNameTv.setText(forum.getForumName());
			forumIv.setVisibility(View.INVISIBLE);
		} else if (positionType == 2) {
			view.setBackgroundResource(AppResources.DrawableRes2.is_preference_last_item);
			mp.topMargin = 0;
			forumNameTv.setText(forum.getForumName());
			forumIv.setVisibility(View.INVISIBLE);
		} else {
			view.setBackgroundResource(AppResources.DrawableRes2.is_preference_single_item);
			mp.topMargin = topMargin;
			forumNameTv.setText(forum.getForumName());
			forumIv.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 把该其他圈子的索引放入到hashmap中
		 */
		if (positionType != 0) {
			// The value is the child count before addView, which is the index this row will take;
			// e.g. header at 0, then forums A, B, C map to 1, 2, 3.
			AppLog
					.verbose("ForumListTag", "putHashmap forumIndex="
							+ forumListLayout.getChildCount() + " ForumId()="
							+ forum.getForumId());
			forumIndexMap.put(forum.getForumId(), forumListLayout
					.getChildCount());
		}
		// 设置内部控件有关属性
		// 设置设置forum_item_rl的属性
		view.setPadding(paddingLeft, 0, paddingLeft, 0);
		view.setLayoutParams(mp);

		// 把item加入到forumList中
		forumListLayout.addView(itemLayout);
	}

	/**
	 * 刷新圈子列表
	 * @param load 读取之前是否需要从数据库中更新
	 * @param reload 列表为空时是否显示刷新按钮
	 */
	private void refreshForumViews(boolean load, boolean reload) {
		// load is false after a reply, because applyForumList has already filled the shared list.
		// Rows are only appended here, so callers that rebuild must clear forumListLayout first.
		if (load) {
			forumManager.loadFromDatabase();
		}
		List<ForumInfo> classForums = new ArrayList<ForumInfo>();
		List<ForumInfo> schoolForums = new ArrayList<ForumInfo>();
		ForumInfo info;
		// 重置hashmap使之能根据每次访问的结果重设置
		forumIndexMap.clear();
		// 分离学校圈和班级圈
		for (int i = 0; i < forumManager.getForums().size(); i++) {
			info = forumManager.getForums().get(i);
			AppLog.info("itper", "type is "+ info.getForumType());
			if (info.getForumType() == 1) {
				classForums.add(info);
			}else {
				schoolForums.add(info);
			}
		}

		/**
		 * 分别访问班级圈和学校圈的圈子数据打包至ui ui中的数据只需要name就OK
		 */
		// 处理学校圈
		if (ForumFlags.allowReplies) {
			// The first forum of a group is added twice, as header and again as its own row. With
			// A, B, C this gives header(A), A middle, B middle, C last; with only A it gives
			// header(A), A last.
			for (int i = 0; i < schoolForums.size(); i++) {
				ForumInfo forum = schoolForums.get(i);
				if (i == 0) {
					if (i == schoolForums.size() - 1) {
						// 只有一个圈子
						addForumItem(forum, i, 0);
						addForumItem(forum, i, 2);
					} else {
						// 首元素
						addForumItem(forum, i, 0);
						addForumItem(forum, i, 1);
					}
				} else if (i == schoolForums.size() - 1) {
					// 尾元素
					addForumItem(forum, i, 2);
				} else {
					// 中间元素
					addForumItem(forum, i, 1);
				}
			}
		}
		// School rows are drawn only while allowReplies is set and class rows only while
		// allowPosting is set. Class rows follow the school rows, so their map indexes continue
		// from the school rows' count.
		if (ForumFlags.allowPosting) {
			// 处理班级圈
			for (int i = 0; i < classForums.size(); i++) {
				ForumInfo forum = classForums.get(i);
				if (i == 0) {
					if (i == classForums.size() - 1) {
						// 只有一个圈子
						addForumItem(forum, i,0);
						addForumItem(forum, i,2);
					} else {
						// 首元素
						addForumItem(forum, i,0);
						addForumItem(forum, i,1);
					}
				} else if (i == classForums.size() - 1) {
					// 尾元素
					addForumItem(forum, i,2);
				} else {
					// 中间元素
					addForumItem(forum, i,1);
				}
			}
		}
		// Holds the size of the school group only.
		this.otherForumCount = schoolForums.size();
		// The refresh prompt appears only when the list is empty and reload is true, as after a
		// reply; its button reruns onInitData, which hides the prompt and requests again.
		if (forumManager.getForums().size() == 0 && reload) {
			refreshLayout.setVisibility(View.VISIBLE);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onInitData();
				}
			});
		}
	}

	/**
	 * 重置圈子权限后切换界面
	 */
	private void requestReload() {
		// 重置权限，先让权限都打开
		ForumFlags.allowPosting = true;
		// Both flags go back to true before screen 148 is shown, so the next refreshForumViews
		// draws both groups.
		ForumFlags.allowReplies = true;
		engine.showScreen(148);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void refresh(boolean isAtFront) {

		// Only logs the current row count; nothing is rebuilt here.
		AppLog.info("dcc", "forumList_ll.getChildCount()="
				+ forumListLayout.getChildCount());

	}

	@Override
	public void handleMessage(Bundle msg) {
		AppLog.info("dcc", "ForumListScreen handleMessage");
		// Only a ForumListProtocol stored under "pack" is handled; anything else is ignored. The
		// error code is only logged, and the reply is applied whatever its value.
		AbstractProtocol pro = (AbstractProtocol) msg.get("pack");
		if (pro instanceof ForumListProtocol) {
			ForumListProtocol pack = (ForumListProtocol) pro;
			AppLog.info("dcc", "ForumListScreen handleMessage pro.error_code="
					+ pack.errorCode + ", pro.errorInfo=" + pack.errorInfo);
			applyForumList(pack);
			// Old rows must go before the rebuild, since refreshForumViews only appends.
			forumListLayout.removeAllViews();
			// false because the shared list already holds the reply; true so an empty result shows
			// the refresh prompt.
			refreshForumViews(false, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(AppResources.LayoutRes.forum_list, container, false);
		mContext = container.getContext();

		forumManager = ForumDbManager.getInstance();
		contactAccount = UserInfoManager.getInstance()
				.getUserInfo();
		this.inflater = inflater;

		// Must run before onInitData, which uses refreshLayout and forumListLayout found here.
		onInitView();

		engine.resetBottomScreen();

		// Read before onInitData so the first rows load thumbnails at the resource size and not at
		// 44.
		avatarSize = getResources().getDimensionPixelSize(AppResources.DimenRes.forum_avatar_thumb_dimen);
		onInitData();
		onInitEvent();

		return rootView;
	}

	@Override
	protected void onInitData() {
		// Hidden on every load; only an empty reply makes it visible again.
		refreshLayout.setVisibility(View.GONE);
		loadForumList();
		// Rows are built from what the database already holds; the reply to the request sent just
		// above rebuilds them in handleMessage.
		refreshForumViews(true, false);
	}

	@Override
	protected void onInitEvent() {
			// Only the left side is active, and tapping its layout acts like back.
			topBar.getRightBtn().setVisibility(View.GONE);

			topBar.getLeftBtn().setVisibility(View.VISIBLE);
			topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					requestReload();
				}
			});
	}

	@Override
	protected void onInitView() {
		topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.text_forum);

		forumListLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.forumList_ll);
		refreshLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.refresh_rl);
		// The button is looked up inside refreshLayout, so it shows and hides with it.
		refreshButton = (Button) refreshLayout.findViewById(AppResources.IdRes2.refresh_buttton);
	}

	/**
	 * 在生成自身之前恢复私有数据
	 */
	@Override
	protected void onRestoreInstanceMap(HashMap<String, Object> instanceMap) {
		// Saving and restoring both go through the ForumDbManager singleton, so the map holds
		// whatever exportForums writes and restoreForums reads.
		ForumDbManager.getInstance().restoreForums(instanceMap);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 在destroy之前，生成自身的私有数据
	 */
	@Override
	protected void onSaveInstanceMap(HashMap<String, Object> instanceMap) {
		ForumDbManager.getInstance().exportForums(instanceMap);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2) {

	}

	@Override
	public void showInProgress(int stringRes, boolean ingoreFlag,
			boolean backFlag) {
		// Resolves the string resource to text and calls the String overload.
		showInProgress(getString(stringRes), ingoreFlag, backFlag);
	}
	@Override
	public void onBack() {
		// Back does the same as the top bar's left button.
		requestReload();
	}

}
