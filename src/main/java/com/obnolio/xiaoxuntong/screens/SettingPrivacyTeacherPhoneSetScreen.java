/*
 * Edits a teacher's search flag and look flag through two checkboxes. Unlike the other two privacy
 * screens, it never fetches from the server: onResume fills the checkboxes from whatever
 * PrivacySettings already holds in memory. The confirm button sends a UserPrivacyProtocol update
 * built from both checkboxes plus the stored add-friend flag. On errorCode 0 the two checkbox
 * values are saved locally, and the screen closes either way.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.UserPrivacyProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.PrivacySettings;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 老师手机号设置
 */

public class SettingPrivacyTeacherPhoneSetScreen extends BaseScreenFragment
		implements View.OnClickListener {
	
	/**
	 * onClick matches these by identity against the clicked view, so they must hold the rows that
	 * have this screen as their listener.
	 */
	private RelativeLayout lookMyPhoneLayout = null;
	private RelativeLayout searchByPhoneLayout = null;
	private CheckBox searchByPhoneCheckBox = null;
	private CheckBox lookMyPhoneCheckBox = null;
	
	private PrivacySettings privacySettings = null;
	
	@Override
	public void onBack() {		
		engine.popScreen();
	}

	@Override
	public void onClick(View v) {
		// A tap on the row held in lookMyPhoneLayout flips searchByPhoneCheckBox, and a tap on the
		// other row flips lookMyPhoneCheckBox; nothing is stored until the update succeeds.
		if (v == lookMyPhoneLayout) {
			if (searchByPhoneCheckBox.isChecked()) {
				searchByPhoneCheckBox.setChecked(false);
			} else {
				searchByPhoneCheckBox.setChecked(true);
			}
		} else if (v == searchByPhoneLayout) {
			if (lookMyPhoneCheckBox.isChecked()) {
				lookMyPhoneCheckBox.setChecked(false);
			} else {
				lookMyPhoneCheckBox.setChecked(true);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void refresh(boolean force) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Shares its layout with the parent screen, but here lookMyPhoneCheckBox stands for the
		// look flag rather than the add flag, and the look_my_phone_tv label is left as the layout
		// sets it.
		View v = inflater.inflate(
				AppResources.LayoutRes.setting_privacy_teacher_phone_set_or_parent, container, false);
		
		privacySettings = PrivacySettings.getInstance();
		
		TopBar topBar = (TopBar)v.findViewById(AppResources.IdRes.top_bar);
		topBar.setMode(1);
		TextView title = topBar.getTitle();
		title.setText(AppResources.StringRes2.text_phone_number);
		topBar.getRightBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_confirm);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				engine.popScreen();
			}
		});
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No request is sent while checkNetConnected reports no connection.
				if (!checkNetConnected()) {
					return;
				}
				submitPrivacyChange();
			}
		});
		
		lookMyPhoneLayout = (RelativeLayout) v.findViewById(AppResources.IdRes.search_by_phone_rl);
		lookMyPhoneLayout.setOnClickListener(this);
		searchByPhoneLayout = (RelativeLayout) v.findViewById(AppResources.IdRes.look_my_phone_setting_rl);
		searchByPhoneLayout.setOnClickListener(this);
		
		searchByPhoneCheckBox = (CheckBox) v.findViewById(AppResources.IdRes.search_by_phone_chkbox);
		lookMyPhoneCheckBox = (CheckBox) v.findViewById(AppResources.IdRes.look_my_phone_chkbox);
		
		// userType 1 gets the blue checkbox icon, and every other type gets the default icon.
		boolean isTeacher = UserInfoManager.getInstance().getUserInfo().userType == 1;
		
		searchByPhoneCheckBox.setButtonDrawable(isTeacher ? AppResources.DrawableRes2.pictures_select_icon_blue: AppResources.DrawableRes2.pictures_select_icon);
		lookMyPhoneCheckBox.setButtonDrawable(isTeacher ? AppResources.DrawableRes2.pictures_select_icon_blue: AppResources.DrawableRes2.pictures_select_icon);

		return v;
	}

	/**
	 * Runs each time the screen resumes, after onCreateView has bound the checkboxes. It reads the
	 * in-memory flags without calling load(), so it shows whatever another screen last fetched or
	 * set.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Any nonzero flag shows as checked.
		if (privacySettings.getSearchMeFlag() == 0) {
			searchByPhoneCheckBox.setChecked(false);
		} else {
			searchByPhoneCheckBox.setChecked(true);
		}

		if (privacySettings.getLookMeFlag() == 0) {
			lookMyPhoneCheckBox.setChecked(false);
		} else {
			lookMyPhoneCheckBox.setChecked(true);
		}
	}
	
	/**
	 * Writes only the search and look flags, as 1 for checked and 0 for unchecked; the add flag
	 * keeps its stored value.
	 */
	private void saveLocalSettings() {
		if (searchByPhoneCheckBox.isChecked()) {
			privacySettings.setSearchMeFlag(1);
		} else {
			privacySettings.setSearchMeFlag(0);
		}

		if (lookMyPhoneCheckBox.isChecked()) {
			privacySettings.setLookMeFlag(1);
		} else {
			privacySettings.setLookMeFlag(0);
		}
		
		privacySettings.save();
	}
	
	/**
	 * The add-friend field is sent as true only when the stored flag is exactly 1, so a stored 2
	 * goes out as false. This differs from the onResume display, which treats any nonzero value as
	 * checked.
	 */
	private void submitPrivacyChange() {
		AppLog.info("dcc", "privacyChange teacher 2");
		
		UserPrivacyProtocol protocol = new UserPrivacyProtocol();
		protocol.command = 4661;
		protocol.bSearchPhoneCheck = searchByPhoneCheckBox.isChecked();
		protocol.bTeacherPhoneShow = lookMyPhoneCheckBox.isChecked();
		protocol.bAddFriendCheck = privacySettings.getAddMeFlag()==1?true:false;
		
		// When clientPack returns null, nothing is sent and no reply is handled.
		byte[] in = protocol.clientPack();
		if (in != null) {
			 ServiceRequest request = new ServiceRequest(1, 0L, in);
			 engine.sendRequest(request);
		}
	}
	
	@Override
	public void handleMessage(Bundle bundle) {
		AppLog.info("dcc", "SettingPrivacyTeacherPhoneSetScreen handleMessage");

		AbstractProtocol protocol = (AbstractProtocol)bundle.get("pack");
		
		// Only update replies are handled here; any other protocol type that arrives is ignored.
		if (protocol instanceof UserPrivacyProtocol) {
			UserPrivacyProtocol pro = (UserPrivacyProtocol) protocol;
			
			AppLog.info("dcc", "pro.error_code=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
			
			// errorCode 0 means the server accepted the update, and only then are the checkbox
			// values copied into local settings.
			if (pro.errorCode == 0) {
				saveLocalSettings();
				
				Toast.makeText(engine.getContext(), getString(AppResources.StringRes2.update_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(engine.getContext(), pro.errorInfo, Toast.LENGTH_SHORT).show();
			}
			
			// The screen closes whether the update succeeded or not.
			engine.popScreen();
		}
	
	}	

}
