/*
 * Builds the general settings page and routes taps on its four rows: a speaker-phone toggle kept
 * in the current user's active flag, font size (screen 44), school code choice (screen 108), and a
 * clear-cache-and-log-out action. onCreateView binds the rows and picks the checkbox icon.
 * onResume then reloads the font label and the checkbox from stored state, so both are current
 * each time the page returns. Logging out asks for confirmation in a dialog, then deletes the
 * user's database rows and in-memory caches, marks the user as needing login, resets per-user
 * preferences and shows screen 1.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.UserGetBySchoolEcCodeProtocol;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.dbclean.CleanerManager;
import com.obnolio.xiaoxuntong.forum.ForumDbManager;
import com.obnolio.xiaoxuntong.manager.SecurityEcCodeManager;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.MessageSyncSessionManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.setting.PrivacySettings;
import com.obnolio.xiaoxuntong.setting.RechargeManager;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 通用设置页面
 */
public class GeneralSettingScreen extends BaseScreenFragment implements OnClickListener {

	private RelativeLayout speakerPhoneLayout = null; // 免提通话模式布局控件
	private RelativeLayout fontSizeLayout = null; // 字体大小设置布局控件
	private RelativeLayout ecCodeLayout;
	private RelativeLayout clearCacheLayout; // 清除缓存和注销布局控件

	private GeneralSettings settingManager = null;

	private TextView fontSizeNameText = null; // 显示当前字体大小名称的文本控件

	private CheckBox speakerPhoneCheckBox = null; // 免提模式复选框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.setting_general, container, false);
		// onResume reads settingManager, so it has to be assigned here, before the fragment
		// resumes.
		settingManager = GeneralSettings.getInstance();

		TopBar topBar = (TopBar) view.findViewById(IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(StringRes2.common);
		topBar.getRightBtn().setVisibility(View.GONE);
		// 返回按钮
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});

		speakerPhoneLayout = (RelativeLayout) view.findViewById(IdRes2.speaker_phone_mode_rl);
		speakerPhoneLayout.setOnClickListener(this);

		fontSizeLayout = (RelativeLayout) view.findViewById(IdRes2.font_size_setting_rl);
		fontSizeLayout.setOnClickListener(this);
		
		ecCodeLayout = (RelativeLayout) view.findViewById(IdRes2.ec_code_rl);
		ecCodeLayout.setOnClickListener(this);

		fontSizeNameText = (TextView) view.findViewById(IdRes2.font_size_name_tv);

		clearCacheLayout = (RelativeLayout) view.findViewById(IdRes2.clear_cache_logout_rl);
		clearCacheLayout.setOnClickListener(this);

		speakerPhoneCheckBox = (CheckBox) view.findViewById(IdRes2.speaker_phone_mode_chkbox);
		// The blue icon is used only when the user info's isK12 field equals 1; any other value
		// gets the default icon.
		boolean isTeacher = UserInfoManager.getInstance().getUserInfo().isK12 == 1;
		speakerPhoneCheckBox.setButtonDrawable(isTeacher ? DrawableRes2.pictures_select_icon_blue
				: DrawableRes2.pictures_select_icon);

		return view;
	}

	private void showClearCacheDialog() {
		// The positive slot holds the cancel label and only dismisses the dialog. The confirm
		// label sits in the negative slot, and that button runs clearCacheAndLogout.
		new AlertDialog.Builder(engine.getActivity())
				.setTitle(getString(StringRes2.important_tip))
				.setMessage(StringRes2.clear_cache_logout_dialog_content)
				.setPositiveButton(getString(StringRes2.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setNegativeButton(getString(StringRes2.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						clearCacheAndLogout();
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Deletes database content first and the in-memory caches second, then sets needLogin to 1 and
	 * writes the user record back. clearKickOutFlags reads the user id from getUserInfo(), so it
	 * has to run while that user object is still available.
	 */
	private void clearCacheAndLogout() {
		SQLiteDatabase db = MicroSchoolDatabase.getDatabase();
		ContactManager2.clearUserData(db);
		MessageManager.getInstance().clearUserData(db);
		FavoriteCache.deleteUserFavorites(db);
		ForumDbManager.deleteForums(db);
		MessageSyncSessionManager.getInstance().resetSyncSession();
		clearUserData();

		UserInfo2 userinfo = UserInfoManager.getInstance().getUserInfo();
		// 用户登出了,标记需要重新登录的标志为true
		userinfo.setNeedLogin(1);
		userinfo.save(MicroSchoolDatabase.getDatabase(), false);

		prepareReLogin(); // 重置登录相关的数据成员
		clearKickOutFlags(); // 清除被踢出登录后标记的状态

		// Navigation comes last, after every store above has been cleared.
		engine.showScreen(1, false);

	}

	/**
	 * 清除用户全部数据
	 */
	private void clearUserData() {
		// Empties the singletons' in-memory state; the caller has already deleted the matching
		// database rows, so both layers end up empty.
		MessageManager.getInstance().reset();
		FavoriteCache.getInstance().clear();
		ContactManager2.getInstance2().clearAll();
		ForumDbManager.getInstance().getForums().clear();
		GeneralSettings.getInstance().reset();
		PrivacySettings.getInstance().reset();
		RechargeManager.getInstance().reset();
		CleanerManager.getInstance(0).clearAll();
	}

	/**
	 * 清除被踢下线后标记的状态
	 */
	private void clearKickOutFlags() {
		// 获取SharedPreferences对象
		SharedPreferences prefs = engine.getActivity().getSharedPreferences("login_Preferences", Context.MODE_PRIVATE);
		// Both flags are keyed by user id plus a suffix, one with an underscore and one without.
		// For user id 1001 the keys are "1001show_kick_dialog" and "1001_kick_out". Both are set
		// to false rather than removed.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "show_kick_dialog", false);
		editor.putBoolean(UserInfoManager.getInstance().getUserInfo().getUserId() + "_kick_out", false);
		// 提交当前设置
		editor.commit();

		// 清除界面对应的缓存数据
		PreferenceUtil.getInstance().clear(UserInfoManager.getInstance().getUserInfo().getUserId());
	}

	@Override
	public void onBack() {
		// The back key takes the same path as the top bar's back button.
		engine.goBackDefault();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in onCreateView; any other view
		// does nothing.
		if (v == speakerPhoneLayout) {
			// 单击扬声器模式的布局空间，改变复选框选中状态
			if (speakerPhoneCheckBox.isChecked()) {
				// The checkbox is checked when speaker-phone mode is off. A tap on a checked box
				// unchecks it and turns speaker-phone on, and a tap on an unchecked box does the
				// reverse. onResume uses the same inverse mapping.
				speakerPhoneCheckBox.setChecked(false);
				setSpeakerPhoneMode(true);
			} else {
				speakerPhoneCheckBox.setChecked(true);
				setSpeakerPhoneMode(false);
			}
		} else if (v == fontSizeLayout) {
			// 字体大小
			engine.showScreenWithHistory(44);
		} else if (v == ecCodeLayout) {
			// 学校编码选择
			String[] tmp = SecurityEcCodeManager.getInstance().getSchoolNames();
			// A null or empty list of school names only shows a toast, and the user stays on this
			// page.
			if (tmp == null || tmp.length <= 0) {
				Toast.makeText(engine.getActivity(), "您没有可以选择的学校。", Toast.LENGTH_SHORT).show();
			} else {
				// With exactly one school, the first entry of loadEcCodes() is stored as the
				// user's chosen code before screen 108 opens. With several schools, screen 108
				// opens with no choice stored here.
				if (tmp.length == 1) {
					List<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo> schools = SecurityEcCodeManager.getInstance().loadEcCodes();
					UserInfo2 user = UserInfoManager.getInstance().getUserInfo();
					PreferenceUtil.getInstance().setChoiceEccode(user.getUserId(), schools.get(0).ecCode);
				}
				engine.showScreenWithHistory(108);
			}
		} else if (v == clearCacheLayout) {
			showClearCacheDialog();
		}
	}

	/**
	 * 设置扬声器免提模式
	 * 
	 * @param speakerPhone
	 *            true表示免提模式，false表示听筒模式
	 */
	public void setSpeakerPhoneMode(boolean speakerPhone) {
		// 使用免提模式还是听筒模式
		if (speakerPhone) {
			// The flag is set on the in-memory user info object; this method makes no save call.
			UserInfoManager.getInstance().getUserInfo().setActive(true);
		} else {
			UserInfoManager.getInstance().getUserInfo().setActive(false);
		}

	}

	/**
	 * 获取是否是免提模式
	 */
	public boolean isSpeakerPhoneMode() {
		return UserInfoManager.getInstance().getUserInfo().isActive();
	}

	@Override
	public void refresh(boolean creating) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// 当前设置的字体大小
		settingManager.applyFontSize(engine.getActivity(), fontSizeNameText);
		// applyFontSize is given the label view first, and then the label text is set to the
		// current font name, so the label matches the setting on every resume.
		fontSizeNameText.setText(settingManager.getFontName());

		/** 免提模式设置框选中 */
		speakerPhoneCheckBox.setChecked(isSpeakerPhoneMode() ? false : true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void handleMessage(Bundle args) {
	}
}
