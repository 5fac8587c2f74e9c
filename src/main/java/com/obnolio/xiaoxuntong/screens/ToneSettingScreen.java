/*
 * Shows the names stored in the two tone slots and opens the shared tone chooser for either one.
 * onResume rereads both names, so a name saved in the chooser appears here when this page returns.
 * The first row sets the flag to true and the second row sets it to false. Screen 32 opens the
 * same way from both rows, so the flag is the only thing that tells the chooser which slot it
 * edits.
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
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * Shows the two tone slots. Before opening screen 32, it sets the silent-mode flag, which the tone
 * chooser reads as its slot selector.
 */
public class ToneSettingScreen extends BaseScreenFragment implements OnClickListener {

	private RelativeLayout studentParentToneLayout = null;
	private RelativeLayout otherPersonToneLayout = null;

	private TextView studentParentToneText = null;
	private TextView otherPersonToneText = null;

	private GeneralSettings settingManager = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.setting_general_tone_set, container, false);
		// onResume and onClick both use settingManager, so it is assigned here, before either can
		// run.
		settingManager = GeneralSettings.getInstance();

		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(StringRes2.text_tone_setting);
		topBar.getRightBtn().setVisibility(View.GONE);
		// 返回按钮
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});

		studentParentToneLayout = (RelativeLayout) view.findViewById(IdRes2.student_parent_tone_setting_rl);
		studentParentToneLayout.setOnClickListener(this);
		otherPersonToneLayout = (RelativeLayout) view.findViewById(IdRes2.other_person_tone_setting_rl);
		otherPersonToneLayout.setOnClickListener(this);

		studentParentToneText = (TextView) view.findViewById(IdRes2.student_parent_tone_selected_tv);
		otherPersonToneText = (TextView) view.findViewById(IdRes2.other_person_tone_selected_tv);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Slot 1's name fills the first row and slot 2's name fills the second, matching the flag
		// value each row sets in onClick.
		studentParentToneText.setText(settingManager.getTone1Name());
		otherPersonToneText.setText(settingManager.getTone2Name());
	}

	@Override
	public void onClick(View v) {
		if (v == studentParentToneLayout) {
			// For a non-teacher the chooser writes slot 1 whatever this flag is, so for such users
			// the second row also edits slot 1.
			settingManager.setSilentMode(true);
			engine.showScreenWithHistory(32);
		} else if (v == otherPersonToneLayout) {
			settingManager.setSilentMode(false);
			engine.showScreenWithHistory(32);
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

	@Override
	public void onBack() {
		engine.goBackDefault();
	}
}
