/*
 * Builds the personal "Myself" page, inflating a teacher or a parent layout depending on
 * engine.isTeacher() and wiring its menu rows to screen switches through MyselfClickListener. On
 * creation and on every refresh it redraws the unread-forum badge from local DAOs, requests the
 * user's topic count and user info from the server, and handleMessage applies the replies. The
 * topic count goes into pageCountView. User info is written into the shared UserInfo2 and, for
 * teachers, into the TeachInfoManager class list. Logging out clears stored credentials, cached
 * per-user state and kick flags before the engine switches screens.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.HomePageTopicCountProtocol;
import com.obnolio.microschool.protocol.UserInfoGetProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumNoticeCommentDao;
import com.obnolio.xiaoxuntong.forum.ForumNoticeTopicDao;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.SchoolClassInfo;
import com.obnolio.xiaoxuntong.setting.TeachInfoManager;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.CloudLoginHelper;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MyselfScreen extends BaseScreenFragment {
	public static final String TAG = MyselfScreen.class.getCanonicalName();
	private TextView pageCountView;
	private TextView childNameView;
	private TextView roleView;
	private TextView unreadCountView;
	private ImageView unreadTopicView;
	private Button exitButton;
	/**
	 * Set in onCreateView from engine.isTeacher(); the methods in this class call
	 * engine.isTeacher() directly rather than reading this field.
	 */
	public boolean teacherMode = false;

	@Override
	public void onBack() {
		goBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		// The role chosen here decides which layout exists; childNameView and roleView are only
		// looked up in the parent branch and stay null for teachers, so every later use of them
		// sits behind the same isTeacher() check.
		if(engine.isTeacher()){
			teacherMode = true;
			rootView = inflater.inflate(AppResources.LayoutRes.myself, container, false);
		} else{
			teacherMode = false;
			rootView = inflater.inflate(AppResources.LayoutRes.myself_parent, container, false);
			childNameView = (TextView) rootView.findViewById(AppResources.IdRes2.setting_user_child_name_tv);
			roleView = (TextView) rootView.findViewById(AppResources.IdRes2.setting_my_info_tv);
		}
		// The logout handler uses context for the preferences and mContext for the notice contact
		// DAO; both point at the inflated view's context.
		context = rootView.getContext();
		mContext = rootView.getContext();
		TopBar topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.text_myself);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftBtn().setVisibility(View.VISIBLE);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});		
		
		unreadCountView = (TextView) rootView.findViewById(AppResources.IdRes2.forum_unReadCnt_tv);
		unreadTopicView = (ImageView) rootView.findViewById(AppResources.IdRes2.forum_unReadTopic_iv);
		MyselfClickListener infoListener;
		// Teachers get a class-info row and a listener on the my-info row; parents get a
		// child-info row instead. One MyselfClickListener class dispatches on the clicked view's
		// id, so every row can use its own instance of it.
		if(engine.isTeacher()){
			RelativeLayout classBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.setting_class_info_btn);
			classBtn.setOnClickListener(new MyselfClickListener());
			infoListener = new MyselfClickListener();
		}else{
			RelativeLayout childBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.setting_child_info_btn);
			childBtn.setOnClickListener(new MyselfClickListener());
			// parents get no listener on the "my info" entry
			infoListener = null;
		}
		RelativeLayout infoBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.setting_my_info_btn);
		infoBtn.setOnClickListener(infoListener);

		RelativeLayout settingBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.setting_btn);
		settingBtn.setOnClickListener(new MyselfClickListener()); 
		
		RelativeLayout feedBackBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.setting_feeback_btn);
		feedBackBtn.setOnClickListener(new MyselfClickListener());

		RelativeLayout myPageBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.setting_my_page_btn);
		myPageBtn.setOnClickListener(new MyselfClickListener());
		
		RelativeLayout appBtn = (RelativeLayout) rootView.findViewById(AppResources.IdRes2.setting_app_btn);
		appBtn.setOnClickListener(new MyselfClickListener());
		
		// Role 3 shows the fixed student label; any other role shows the user's name, the same
		// rule refreshUserInfo applies after a server reply.
		if(!engine.isTeacher()){
			childNameView.setText(UserInfoManager.getInstance().getUserInfo().getChildName());
            if(UserInfoManager.getInstance().getUserInfo().getRole() == 3){
            	roleView.setText(AppResources.StringRes2.user_role_student);
            }else{
            	roleView.setText(UserInfoManager.getInstance().getUserInfo().getUserName());
            }
		}
		exitButton = (Button) rootView.findViewById(AppResources.IdRes2.setting_exit_btn);
		exitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new AlertDialog.Builder(v.getContext())
					.setTitle(AppResources.StringRes2.setting_logout)
					.setMessage(AppResources.StringRes2.setting_logout_confirm)
					.setPositiveButton(AppResources.StringRes2.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cloud session is ended first, then the stored token and passid
							// are blanked; commit() writes them synchronously, so they are on disk
							// before the screen changes.
							CloudLoginHelper.logout();
							context.getSharedPreferences("pan", Context.MODE_PRIVATE)
									.edit()
									.putString("token", "")
									.putString("passid", "")
									.commit();
							// Setting needLogin to 1 and saving it persists the logged-out state
							// in the database, not only in the in-memory UserInfo2.
							UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
							userInfo.setNeedLogin(1);
							userInfo.save(MicroSchoolDatabase.getDatabase(), false);
							// The cached school list and the selected child live in singletons
							// that outlive this screen, so they are emptied here.
							NoticeContactDao.getInstance(mContext).getSchools().clear();
							AskLeaveManager.getInstance().selectedKid = null;
							prepareReLogin();
							// clearKickFlags builds its preference keys from whatever user id
							// UserInfoManager holds at the moment it runs.
							clearKickFlags();
							engine.showScreen(1, false);
						}
					}).setNegativeButton(AppResources.StringRes2.no, null).show();
			}
		});
		
		avatarView = (ImageView) rootView.findViewById(AppResources.IdRes2.setting_user_avatar);
		// refresh(false) runs only after pageCountView is assigned, because the offline branch of
		// refreshPageCount writes into it straight away.
		refreshAvatar();
		pageCountView = (TextView) rootView.findViewById(AppResources.IdRes2.setting_my_page_tip);
		refresh(false);
		engine.resetBottomScreen();
		return rootView;
	}
	
	ImageView avatarView;
	Context context;
	

	@Override
	public void onResume() {
		super.onResume();
		// Only the local unread badge is redrawn on resume; the network requests run from refresh.
		refreshUnreadBadge();
	}

	@Override
	public void refresh(boolean incremental) {
		// The incremental flag is ignored: each call redraws the badge, refreshes the topic count,
		// and re-requests user info when online.
		refreshUnreadBadge();
		refreshPageCount();
		pullMyInfo();
	}
	
	private void refreshAvatar(){
		UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
		String currentAvatarUrl = userInfo.getAvatarUrl();
		// Passes the default mid-size avatar drawable together with the part picked from the
		// stored avatar URL.
		setAvatar(AppUtils.splitAndPick(true, currentAvatarUrl),avatarView, AppResources.DrawableRes2.avatar_default_mid);
	}
	
	private void refreshPageCount() {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		// Online, the count arrives later through handleMessage. Offline, it is counted from
		// locally stored forum topics by this user and shown at once.
		if (checkNetConnected()) {
			pullTopicCount();
		} else {
			int topicCount = ForumDao.getInstance().countTopicsByAuthor(userId);
			if(pageCountView != null){
				pageCountView.setText(getString(AppResources.StringRes2.personal_page_count, ""
					+ topicCount));
			}
			
		}
	}

	/**
	 * Requests the topic count for the current user; if clientPack returns null nothing is sent,
	 * and the label keeps its previous text.
	 */
	private void pullTopicCount() {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		AppLog.info("jdoe", "getPersonalPageTopicCountRemote");
		HomePageTopicCountProtocol req = new HomePageTopicCountProtocol();
		req.command = 4697;
		req.userId = userId;
		byte[] buffer = req.clientPack();
		if (buffer != null) {
			engine.sendMessage(new ServiceRequest(1, 0L,
					buffer));
		}
	}

	
	/**
	 * A numeric count of unread comment notices takes priority, and the topic dot shows only when
	 * that count is zero and unread topics exist. For example, 3 notices shows "3" with the dot
	 * hidden, while 0 notices and 2 unread topics hides the count and shows the dot. Nothing is
	 * touched if either view is missing from the layout.
	 */
	private void refreshUnreadBadge() {
		int unreadNoticeNum = ForumNoticeCommentDao.getInstance()
				.getUnreadNoticeCount();
		if (unreadCountView != null && unreadTopicView != null) {
			if (unreadNoticeNum > 0  ) {
				unreadCountView.setText(unreadNoticeNum + "");
				unreadCountView.setVisibility(View.VISIBLE);
				unreadTopicView.setVisibility(View.GONE);
			} else {
				unreadCountView.setVisibility(View.GONE);
				unreadTopicView.setVisibility(ForumNoticeTopicDao.getInstance().getUnreadTopicCount() > 0 ? View.VISIBLE : View.GONE);
			} 
		}
	}


	

	/**
	 * Routes row clicks by view id to engine screens, adding each to history; an id with no
	 * matching branch does nothing.
	 */
	class MyselfClickListener implements View.OnClickListener{
		@Override
		public void onClick(View vw) {
			int itemId = vw.getId();
			if(itemId == AppResources.IdRes2.setting_my_info_btn){
				if(engine.isTeacher()){
					engine.showScreenWithHistory(23);
				}else{
					engine.showScreenWithHistory(90);
				}
			} else if (itemId == AppResources.IdRes2.setting_class_info_btn ) {
				engine.showScreenWithHistory(24);//老师的
			} else if(itemId == AppResources.IdRes2.setting_child_info_btn){
				engine.showScreenWithHistory(28);
			} else if (itemId == AppResources.IdRes2.setting_my_page_btn) {
				// The personal page needs mounted external storage and enough free space; each
				// failed check shows a toast and returns before any shared state is changed.
				if(!Environment.getExternalStorageState().equals("mounted")){
					Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_sdcard_cannot_use_2), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!AppUtils.hasEnoughStorage()){
					Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_sdcard_nomore_space_personal), Toast.LENGTH_SHORT).show();
					return;
				}
				// Appends an author built from the current user's id, name and avatar URL to the
				// shared ForumPageState item list, then opens the next screen.
				ForumPageState state = ForumPageState.getInstance();
				ForumAuthor myself = new ForumAuthor(UserInfoManager
						.getInstance().getUserInfo().getUserId(),
						UserInfoManager.getInstance().getUserInfo()
								.getUserName(), UserInfoManager.getInstance()
								.getUserInfo().getAvatarUrl(),
						1);
				state.getItems().add(myself);
				engine.showScreenWithHistory(71);
			} else if (itemId == AppResources.IdRes2.setting_btn) {
				AppLog.info("asmith", "setting_app_btn");
				engine.showScreenWithHistory(86); // the settings (SettingFragment); 97 is the sending-type grid
			} else if (itemId == AppResources.IdRes2.setting_feeback_btn) {
				engine.showScreenWithHistory(57);
			}

		}
	}

	
	 
	/**
	 * Skips the request silently when offline; otherwise the reply comes back to handleMessage as
	 * a UserInfoGetProtocol.
	 */
	private void pullMyInfo() { 
		AppLog.info("jdoe", "pullMyInfo()");
		if (!checkNetConnected(false)) {
			return;
		}
		UserInfoGetProtocol req = new UserInfoGetProtocol();
		req.userID = UserInfoManager.getInstance().getUserInfo().getUserId();
		req.command = 4663;
		byte[] content = req.clientPack();
		if (content != null) {
			engine.sendMessage(new ServiceRequest(1,
					0L, content));
		}
	}

	
	/**
	 * Redraws the parent-only labels after handleMessage updates the stored names; for teachers it
	 * does nothing, since those views are never looked up.
	 */
	private void refreshUserInfo() {
		if (!engine.isTeacher()) {
			childNameView.setText(UserInfoManager.getInstance().getUserInfo()
					.getChildName());

			if (UserInfoManager.getInstance().getUserInfo().getRole() == 3) {
				roleView.setText(AppResources.StringRes2.user_role_student);
			} else {
				roleView.setText(UserInfoManager.getInstance().getUserInfo()
						.getUserName());
			}
		}
	}

	@Override
	public void handleMessage(Bundle data) {
		AppLog.info("jdoe", "SettingSreen handleMessage");
		AbstractProtocol pt = (AbstractProtocol) data
				.get("pack");
		if (pt instanceof HomePageTopicCountProtocol) {
			HomePageTopicCountProtocol res = (HomePageTopicCountProtocol) pt;
			int topicCount;
			// On a non-zero error code, the count falls back to the local DAO count, the same
			// source the offline path uses.
			if (res.errorCode == 0) {
				topicCount = res.topicCount;
				AppLog.info("jdoe", "topic count = " + topicCount);
			} else {
				topicCount = ForumDao.getInstance().countTopicsByAuthor(
						UserInfoManager.getInstance().getUserInfo().getUserId());
			}
			if(pageCountView != null){
				pageCountView.setText(getString(AppResources.StringRes2.personal_page_count, "" + topicCount));
			}
		} else if (pt instanceof UserInfoGetProtocol) {
			UserInfoGetProtocol res = (UserInfoGetProtocol) pt;
			UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
			SQLiteDatabase db = MicroSchoolDatabase.getDatabase();
			// For teachers, the name is saved, then the shared class list is cleared and rebuilt
			// with one SchoolClassInfo per index of schoolNames. The lead-class, teach-class and
			// subject arrays are read at the same index, so they must be at least as long as
			// schoolNames. A null schoolNames leaves the list empty, and the empty list is still
			// saved.
			if(engine.isTeacher()){
				userInfo.setUserName(res.userName);
				userInfo.save(db , false);
				ArrayList<SchoolClassInfo> classInfos = TeachInfoManager.getInstance().getTeachInfos();
				classInfos.clear();
				if(res.schoolNames != null){
					for(int i = 0 ; i< res.schoolNames.length ; i++){
						classInfos.add(new SchoolClassInfo(res.userID , res.leadClassNames[i] , res.teachClassNames[i] , res.subjectNames[i] , res.schoolNames[i]));
					}
				}
			
				TeachInfoManager.getInstance().save();
			}else{
				// For parents, the user name gets the 家长 suffix in both modes. Outside student
				// mode, the raw name also becomes the child name and the child class info is
				// copied before saving.
				if(engine.isStudentMode()){
					userInfo.setUserName(res.userName+"家长");
				}else{
					userInfo.setUserName(res.userName+"家长");
					userInfo.setChildName(res.userName);
					userInfo.setChildClassInfos(res.childClassInfos);
				} 
				userInfo.save(db, false);
			}
			refreshUserInfo();
			
		}

	}
	
	/**
	 * Keys are the user id followed by a suffix; for example, user 42 gives "42show_kick_dialog"
	 * and "42_kick_out". Both are set to false and committed synchronously.
	 */
	private void clearKickFlags(){
		SharedPreferences preferences = engine.getActivity().getSharedPreferences("login_Preferences",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "show_kick_dialog", false);
		edit.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "_kick_out", false);
		edit.commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
	}

	/**
	 * Both the system back action and the top-bar left button end here.
	 */
	protected void goBack() {
		engine.goBackDefault();
	}
}
