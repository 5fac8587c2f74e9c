/*
 * Teacher privacy screen with one checkbox for the add-friend flag and a row that opens another
 * screen through engine.showScreen. Loading works as on the parent screen: it fetches from the
 * server when online and restores saved flags otherwise, and both paths end in
 * updateVerifyCheckBox. The confirm button sends an update that takes the add flag from the
 * checkbox and the search and look flags from stored settings, so those two pass through
 * unchanged. After a successful update, only the add flag is saved locally.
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
import com.obnolio.microschool.protocol.UserInfoGetProtocol;
import com.obnolio.microschool.protocol.UserPrivacyProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.PrivacySettings;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 老师隐私设置
 */

public class SettingPrivacyTeacherScreen extends BaseScreenFragment implements
		View.OnClickListener {

	/**
	 * onClick matches these rows by identity, so they must be the views registered with this
	 * listener.
	 */
	private RelativeLayout verifyInfoLayout = null;
	private RelativeLayout phoneNumberSettingLayout = null;
	private CheckBox verifyInfoCheckBox = null;
	private PrivacySettings privacySettings = null;


	@Override
	public void onBack() {
		engine.popScreen();
	}

	@Override
	public void onClick(View v) {
		// The verify row toggles its checkbox in place, while the phone-number row opens screen 46
		// and leaves the checkbox state alone.
		if (v == verifyInfoLayout) {
			if (verifyInfoCheckBox.isChecked()) {
				verifyInfoCheckBox.setChecked(false);
			} else {
				verifyInfoCheckBox.setChecked(true);
			}
		} else if (v == phoneNumberSettingLayout) {
			engine.showScreen(46);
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

		View v = inflater.inflate(
				AppResources.LayoutRes.setting_privacy_teacher, container,
				false);

		privacySettings = PrivacySettings.getInstance();

		TopBar topBar = (TopBar) v.findViewById(AppResources.IdRes.top_bar);
		topBar.setMode(1);
		TextView title = topBar.getTitle();
		title.setText(AppResources.StringRes2.privacy);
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
				if (!checkNetConnected()) {
					return;
				}
				submitPrivacyChange();
			}
		});

		verifyInfoLayout = (RelativeLayout) v
				.findViewById(AppResources.IdRes.verify_info_rl);
		verifyInfoLayout.setOnClickListener(this);
		phoneNumberSettingLayout = (RelativeLayout) v
				.findViewById(AppResources.IdRes.phone_number_setting_rl);
		phoneNumberSettingLayout.setOnClickListener(this);
		verifyInfoCheckBox = (CheckBox) v
				.findViewById(AppResources.IdRes.verify_info_chkbox);
		
		// userType 1 selects the blue checkbox icon; other types get the default icon.
		boolean isTeacher = UserInfoManager.getInstance().getUserInfo().userType == 1;
		verifyInfoCheckBox.setButtonDrawable(isTeacher ? AppResources.DrawableRes2.pictures_select_icon_blue
				: AppResources.DrawableRes2.pictures_select_icon);
		
		// Runs after the checkbox is bound, because the offline branch updates it at once.
		refreshPrivacyInfo();
		return v;
	}

	/**
	 * When online, the checkbox is filled later, from the fetch reply in handleMessage.
	 */
	private void refreshPrivacyInfo() {
		if (AppUtils.isNetworkAvailable(engine.getContext())) {
			requestPersonalInfo();
		} else {
			privacySettings.load();
			updateVerifyCheckBox();
		}
	}

	/**
	 * Any nonzero add flag shows as checked.
	 */
	private void updateVerifyCheckBox() {
		if (privacySettings.getAddMeFlag() == 0) {
			verifyInfoCheckBox.setChecked(false);
		} else {
			verifyInfoCheckBox.setChecked(true);
		}
	}

	/**
	 * Only the add flag is written, as 1 for checked and 0 for unchecked; the search and look
	 * flags stay as stored.
	 */
	private void saveVerifyInfoSetting() {
		if (verifyInfoCheckBox.isChecked()) {
			privacySettings.setAddMeFlag(1);
		} else {
			privacySettings.setAddMeFlag(0);
		}
		privacySettings.save();
	}
	
	/**
	 * The search and look fields are sent as true only when their stored flags are exactly 1, so
	 * these two values come from whatever PrivacySettings last held.
	 */
	private void submitPrivacyChange() {
		AppLog.info("dcc", "privacyChange teacher");
		
		UserPrivacyProtocol protocol = new UserPrivacyProtocol();
		protocol.command = 4661;
		protocol.bSearchPhoneCheck = privacySettings.getSearchMeFlag() == 1 ? true
				: false;
		protocol.bAddFriendCheck = verifyInfoCheckBox.isChecked();
		protocol.bTeacherPhoneShow = privacySettings.getLookMeFlag() == 1 ? true
				: false;

		// When clientPack returns null, no request is sent and the screen stays open.
		byte[] in = protocol.clientPack();
		if (in != null) {
			ServiceRequest request = new ServiceRequest(1, 0L, in);
			engine.sendRequest(request);
		}
	}
	
	/**
	 * Requests the current user's privacy flags by user ID; the answer arrives in handleMessage as
	 * a UserInfoGetProtocol.
	 */
	private void requestPersonalInfo() {
		AppLog.info("dcc", "getPersonalInfo()");

		UserInfoGetProtocol protocol = new UserInfoGetProtocol();
		protocol.userID = UserInfoManager.getInstance().getUserInfo().getUserId();
		protocol.command = 4663;

		byte[] in = protocol.clientPack();
		if (in != null) {
			ServiceRequest request = new ServiceRequest(1, 0L, in);
			engine.sendRequest(request);
		}
	}
	
	@Override
	public void handleMessage(Bundle bundle) {
		AppLog.info("dcc", "SettingPrivacyTeacherScreen handleMessage");

		// The reply's runtime class decides the branch, and replies of any other type are ignored.
		AbstractProtocol protocol = (AbstractProtocol) bundle.get("pack");

		if (protocol instanceof UserPrivacyProtocol) {
			UserPrivacyProtocol pro = (UserPrivacyProtocol) protocol;

			AppLog.info("dcc", "pro.error_code=" + pro.errorCode
					+ ", pro.errorInfo=" + pro.errorInfo);

			// The checkbox value is saved locally only when the server reports errorCode 0.
			if (pro.errorCode == 0) {
				saveVerifyInfoSetting();

				Toast.makeText(
						engine.getContext(),
						getString(AppResources.StringRes2.update_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(engine.getContext(), pro.errorInfo, Toast.LENGTH_SHORT)
						.show();
			}

			// The screen closes after both success and failure.
			engine.popScreen();

		} else if (protocol instanceof UserInfoGetProtocol) {
			UserInfoGetProtocol pro = (UserInfoGetProtocol) protocol;

			AppLog.info("dcc", "UserInfoGetProtocol pro.error_code="
					+ pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);

			// A successful fetch overwrites all three flags, so later updates from this screen
			// send the server's own search and look values.
			if (pro.errorCode == 0) {
				privacySettings.setAddMeFlag(pro.bAddFriendCheck ? 1 : 0);
				privacySettings.setLookMeFlag(pro.bTeacherPhoneShow ? 1 : 0);
				privacySettings.setSearchMeFlag(pro.bSearchPhoneCheck ? 1 : 0);
				privacySettings.save();

			} else {
				// If the fetch fails, the last saved flags are used instead.
				privacySettings.load();
			}
			
			// Runs after either branch, so the checkbox always reflects the settings as they now
			// stand.
			updateVerifyCheckBox();
		}
	}

}
