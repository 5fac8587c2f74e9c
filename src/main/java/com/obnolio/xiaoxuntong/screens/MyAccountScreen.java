/*
 * Shows the current user's phone number and user id, and links to two follow-up screens: changing
 * the mobile number (33) and changing the password (37). Both rows clear the engine's forceLogin
 * flag before navigating. The top bar's back button opens screen 131 with history instead of going
 * back by default.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class MyAccountScreen extends BaseScreenFragment implements OnClickListener {

	private TextView userIdText = null; // 显示用户或教师编号的文本控件
	
	private TextView phoneNumberText = null; // 显示用户教师手机号码的文本控件
	
	private RelativeLayout changeMobileLayout = null; // 修改手机号的布局控件
	
	private RelativeLayout changePwdLayout = null; // 修改密码的布局控件
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.setting_my_account, container, false);
		
		// The user info is read once, when the view is created. No resume hook reloads it, so the
		// labels keep those values while the view lives.
		UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();
		
		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(StringRes2.text_setting_my_account);
		topBar.getRightBtn().setVisibility(View.GONE);
		// 返回按钮
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back opens screen 131 through showScreenWithHistory rather than calling
				// goBackDefault, unlike the other settings screens here.
				engine.showScreenWithHistory(131);
			}
		});
		
		phoneNumberText = (TextView) view.findViewById(IdRes2.phone_number_tv);
		// Appending "" turns the value into a String, so setText shows it as text; a null value
		// would show as the word null.
		phoneNumberText.setText(userInfo.getPhoneNumber() + "");

		userIdText = (TextView) view.findViewById(IdRes2.user_id_tv);
		userIdText.setText(userInfo.getUserId() + "");

		changeMobileLayout = (RelativeLayout) view.findViewById(IdRes2.change_mobile_rl);
		changeMobileLayout.setOnClickListener(this);

		changePwdLayout = (RelativeLayout) view.findViewById(IdRes2.change_pwd_rl);
		changePwdLayout.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the two change rows use this listener; the back button has its own anonymous
		// listener.
		if (v == changeMobileLayout) {
			// 修改手机号,清除强制登录标志
			engine.forceLogin = false;
			engine.showScreenWithHistory(33);
		} else if (v == changePwdLayout) {
			// 修改密码,清除强制登录标志
			engine.forceLogin = false;
			engine.showScreenWithHistory(37);
		}
	}

	@Override
	public void refresh(boolean creating) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void handleMessage(Bundle args) {
	}
}
