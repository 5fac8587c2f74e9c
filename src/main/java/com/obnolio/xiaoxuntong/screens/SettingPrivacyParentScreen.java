/*
 * Shows a parent's two phone-privacy checkboxes and keeps them in step with the server and the
 * shared PrivacySettings singleton. On creation it fetches the user's privacy flags from the
 * server when a network is available, and otherwise restores the last saved flags; both paths end
 * in updateCheckBoxes. Tapping a row only toggles a checkbox, and nothing is stored until the
 * confirm button sends a UserPrivacyProtocol update. handleMessage receives both kinds of reply
 * and tells them apart by protocol class: a successful update copies the checkbox states into
 * local settings and closes the screen, and a successful fetch overwrites and saves all three
 * stored flags.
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
 * 家长隐私设置
 */

public class SettingPrivacyParentScreen extends BaseScreenFragment
		implements View.OnClickListener {

	/**
	 * Bound in onCreateView; onClick compares the clicked view by identity against the two layout
	 * fields, so each field must hold the row it was registered on.
	 */
	private RelativeLayout lookMyPhoneLayout = null;
	private RelativeLayout searchByPhoneLayout = null;
	private CheckBox searchByPhoneCheckBox = null;
	private CheckBox lookMyPhoneCheckBox = null;
	private TextView lookMyPhoneText = null;

	/**
	 * Shared singleton taken in onCreateView; both the fetch reply and the update reply write into
	 * it and save it.
	 */
	private PrivacySettings privacySettings = null;

	@Override
	public void onBack() {
		engine.popScreen();
	}

	@Override
	public void onClick(View v) {
		// A tap on the row held in lookMyPhoneLayout flips searchByPhoneCheckBox, and a tap on the
		// row in searchByPhoneLayout flips lookMyPhoneCheckBox; only the on-screen state changes
		// here.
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

		// Same layout resource as SettingPrivacyTeacherPhoneSetScreen, which is why the label text
		// is overridden further down.
		View v = inflater.inflate(
				AppResources.LayoutRes.setting_privacy_teacher_phone_set_or_parent, container, false);

		privacySettings = PrivacySettings.getInstance();

		TopBar topBar = (TopBar) v.findViewById(AppResources.IdRes.top_bar);
		topBar.setMode(1);
		TextView title = topBar.getTitle();
		title.setText(AppResources.StringRes2.text_phone_number);
		topBar.getRightBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setBackgroundResource(
				AppResources.DrawableRes2.title_btn_confirm);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				engine.popScreen();
			}
		});
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When checkNetConnected reports no connection, no update request is built or
				// sent.
				if (!checkNetConnected()) {
					return;
				}
				submitPrivacyChange();
			}
		});

		lookMyPhoneLayout = (RelativeLayout) v
				.findViewById(AppResources.IdRes.search_by_phone_rl);
		lookMyPhoneLayout.setOnClickListener(this);
		searchByPhoneLayout = (RelativeLayout) v
				.findViewById(AppResources.IdRes.look_my_phone_setting_rl);
		searchByPhoneLayout.setOnClickListener(this);

		searchByPhoneCheckBox = (CheckBox) v
				.findViewById(AppResources.IdRes.search_by_phone_chkbox);
		lookMyPhoneCheckBox = (CheckBox) v
				.findViewById(AppResources.IdRes.look_my_phone_chkbox);

		// userType 1 selects the blue checkbox icon; any other value gets the default icon.
		boolean isTeacher = UserInfoManager.getInstance().getUserInfo().userType == 1;

		searchByPhoneCheckBox
				.setButtonDrawable(isTeacher ? AppResources.DrawableRes2.pictures_select_icon_blue
						: AppResources.DrawableRes2.pictures_select_icon);
		lookMyPhoneCheckBox
				.setButtonDrawable(isTeacher ? AppResources.DrawableRes2.pictures_select_icon_blue
						: AppResources.DrawableRes2.pictures_select_icon);

		lookMyPhoneText = (TextView) v
				.findViewById(AppResources.IdRes.look_my_phone_tv);
		lookMyPhoneText.setText(AppResources.StringRes2.text_add_friend_verify_info);

		// Must run after the checkboxes are bound, because the offline branch updates them at
		// once.
		loadPersonalInfo();

		return v;
	}

	/**
	 * With a network, the checkboxes are filled later, when the fetch reply reaches handleMessage;
	 * without one, they are filled immediately from the stored flags.
	 */
	private void loadPersonalInfo() {
		if (AppUtils.isNetworkAvailable(engine.getContext())) {
			requestPersonalInfo();
		} else {
			privacySettings.load();
			updateCheckBoxes();
		}
	}

	/**
	 * Checked maps to 1 and unchecked to 0: searchByPhoneCheckBox sets the search flag and
	 * lookMyPhoneCheckBox sets the add flag, while the look flag keeps its stored value. Called
	 * only after the server accepts the update.
	 */
	private void saveLocalSettings() {
		if (searchByPhoneCheckBox.isChecked()) {
			privacySettings.setSearchMeFlag(1);
		} else {
			privacySettings.setSearchMeFlag(0);
		}

		if (lookMyPhoneCheckBox.isChecked()) {
			privacySettings.setAddMeFlag(1);
		} else {
			privacySettings.setAddMeFlag(0);
		}

		privacySettings.save();
	}

	/**
	 * Sends the current checkbox states rather than the stored flags; local settings change only
	 * when the reply reports errorCode 0.
	 */
	private void submitPrivacyChange() {
		AppLog.info("dcc", "privacyChange parent");

		UserPrivacyProtocol protocol = new UserPrivacyProtocol();
		protocol.command = 4661;
		protocol.bSearchPhoneCheck = searchByPhoneCheckBox.isChecked();
		protocol.bAddFriendCheck = lookMyPhoneCheckBox.isChecked();

		// When clientPack returns null, no request is sent and the screen stays open.
		byte[] in = protocol.clientPack();
		if (in != null) {
			ServiceRequest request = new ServiceRequest(1, 0L, in);
			engine.sendRequest(request);
		}
	}

	/**
	 * Asks for the current user's privacy flags by user ID; the answer returns through
	 * handleMessage as a UserInfoGetProtocol.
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
		AppLog.info("dcc", "SettingPrivacyParentScreen handleMessage");

		// The reply object is stored under "pack", and its runtime class decides which request it
		// answers; any other type is ignored.
		AbstractProtocol protocol = (AbstractProtocol) bundle.get("pack");

		if (protocol instanceof UserPrivacyProtocol) {
			UserPrivacyProtocol pro = (UserPrivacyProtocol) protocol;

			AppLog.info("dcc", "pro.error_code=" + pro.errorCode
					+ ", pro.errorInfo=" + pro.errorInfo);

			// Only errorCode 0 copies the checkbox states into settings, so a rejected update
			// leaves the stored flags unchanged.
			if (pro.errorCode == 0) {
				saveLocalSettings();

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

			// On success all three flags are replaced, including the look flag that this screen
			// does not show, so the stored copy matches the server.
			if (pro.errorCode == 0) {
				privacySettings.setAddMeFlag(pro.bAddFriendCheck ? 1 : 0);
				privacySettings.setLookMeFlag(pro.bTeacherPhoneShow ? 1 : 0);
				privacySettings.setSearchMeFlag(pro.bSearchPhoneCheck ? 1 : 0);

				AppLog.info("dcc","protocol.bAddFriendCheck=" + pro.bAddFriendCheck);
				AppLog.info("dcc","protocol.bTeacherPhoneShow="+ pro.bTeacherPhoneShow);
				AppLog.info("dcc", "protocol.bSearchPhoneCheck="
						+ pro.bSearchPhoneCheck);

				privacySettings.save();

			} else {
				// If the fetch fails, the last saved values are used instead.
				privacySettings.load();
			}
			
			updateCheckBoxes();
		}
	}

	/**
	 * Any nonzero flag counts as checked; for example, a stored 2 shows as checked.
	 */
	private void updateCheckBoxes() {
		if (privacySettings.getSearchMeFlag() == 0) {
			searchByPhoneCheckBox.setChecked(false);
		} else {
			searchByPhoneCheckBox.setChecked(true);
		}

		if (privacySettings.getAddMeFlag() == 0) {
			lookMyPhoneCheckBox.setChecked(false);
		} else {
			lookMyPhoneCheckBox.setChecked(true);
		}
	}

}
