/*
 * Shows the account recharge options as two tappable rows plus the current expiry date. Tapping
 * the first row opens screen 50 with history. Tapping the second opens screen 51, but only when
 * the network check passes. The expiry text is reloaded from RechargeManager on every resume, so
 * it is current again when the user returns from either recharge screen.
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
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.setting.RechargeManager;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 账户充值
 */
public class AccountRechargeScreen extends BaseScreenFragment implements
		OnClickListener {

	/**
	 * The rows are kept as fields because onClick tells them apart by comparing view references.
	 */
	private RelativeLayout lxcCardRl = null;
	private RelativeLayout mobileCardRl = null;
	private TextView expiryDateTv = null;

	@Override
	public void onBack() {

		goBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				AppResources.LayoutRes.setting_account_recharge, container,
				false);

		TopBar topBar = (TopBar) rootView
				.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(
				AppResources.StringRes2.text_account_recharge);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		lxcCardRl = (RelativeLayout) rootView
				.findViewById(AppResources.IdRes2.lxc_card_recharge_rl);
		lxcCardRl.setOnClickListener(this);

		mobileCardRl = (RelativeLayout) rootView
				.findViewById(AppResources.IdRes2.mobile_card_recharge_rl);
		mobileCardRl.setOnClickListener(this);

		expiryDateTv = (TextView) rootView
				.findViewById(AppResources.IdRes2.expiry_date_tv);

		return rootView;
	}

	/**
	 * 返回上一界面
	 */
	private void goBack() {
		// Both the top-bar back and the system back go to the fixed screen 131 instead of using
		// goBackDefault, so they land there whatever screen opened this one.
		engine.showScreen(131, false);
	}

	@Override
	public void refresh(boolean isNetworkRefresh) {

	}

	@Override
	public void handleMessage(Bundle msgArg) {

	}

	@Override
	public void onClick(View view) {
		// Any view that is not the first row falls into the else branch, which acts only for the
		// mobile row. Only that path requires a network connection.
		if (view == lxcCardRl) {
			engine.showScreenWithHistory(50);
		} else {
			if (view == mobileCardRl && checkNetConnected()) {
				engine.showScreenWithHistory(51);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// onResume runs after onCreateView, so expiryDateTv is already bound when the date is
		// loaded.
		expiryDateTv.setText(RechargeManager.getInstance().loadExpireDate());
	}
}
