/*
 * Lets the user pick one of their schools from a single-choice list and saves the chosen ec code
 * per user id in PreferenceUtil. Names from getSchoolNames fill the list, while loadEcCodes
 * supplies the list that confirm reads by index, so both must share order and length. onResume
 * checks the row of the stored code, or row 0 if it is not found. Tapping a row only records its
 * index; the top-bar confirm saves and goes back, and the back paths leave without saving.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnolio.microschool.protocol.UserGetBySchoolEcCodeProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.SecurityEcCodeManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.List;

/**
 * 选择学校界面
 */
public class ChooseSchoolToneScreen extends BaseScreenFragment implements
		OnClickListener {
	private ListView toneListView = null;
	private ArrayAdapter<String> toneAdapter = null;
	private String[] toneNames = null ;
	/**
	 * Read in parallel with toneNames: the entry at a row's index holds that row's ec code.
	 */
	private List<UserGetBySchoolEcCodeProtocol.SchoolEcCodeInfo> schoolEcCodes ;
	private int selectedIndex = 0;
	private String selectedEcCode = "";
	private long userId ;

	@Override
	public void onBack() {
		engine.goBackDefault();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				AppResources.LayoutRes.setting_general_tone_choose, container,
				false);

		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.dialog_choice_school);
		topBar.getRightBtn().setVisibility(View.VISIBLE);
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});
		topBar.getRightBtn().setBackgroundResource(
				AppResources.DrawableRes2.title_btn_confirm);
		topBar.getRightLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the code at the same index as the checked name, so the code list needs an
				// entry at selectedIndex.
				String selectedEcCode = schoolEcCodes.get(selectedIndex).ecCode;
				PreferenceUtil.getInstance().setChoiceEccode(userId, selectedEcCode);
				engine.goBackDefault();
			}
		});

		// The user id is read once here. Both onResume and confirm use it as the preference key.
		userId = UserInfoManager.getInstance().getUserInfo().getUserId();

		toneListView = (ListView) view
				.findViewById(AppResources.IdRes2.tone_listview);

		toneNames = SecurityEcCodeManager.getInstance().getSchoolNames();
		schoolEcCodes = SecurityEcCodeManager.getInstance().loadEcCodes();
		
		toneAdapter = new ArrayAdapter<String>(engine.getActivity(),
				android.R.layout.simple_list_item_single_choice, toneNames);
		toneListView.setAdapter(toneAdapter);
		toneListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		toneListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the index is recorded; nothing is saved until confirm.
				selectedIndex = position;
			}
		});

		return view;
	}

	@Override
	public void refresh(boolean isNetworkRefresh) {

	}

	@Override
	public void handleMessage(Bundle msgArg) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		String ecCode = PreferenceUtil.getInstance().getChoiceEccode(userId);
		// For example, a stored code missing from the list gives a negative index, which falls
		// back to row 0.
		int defaultIndex = SecurityEcCodeManager.getInstance().indexOfEcCode(ecCode);
		if (defaultIndex < 0) {
			defaultIndex = 0;
		}
		// onResume runs after onCreateView, so the list already has its adapter. selectedIndex is
		// synced so confirm saves the row the user sees checked.
		toneListView.setItemChecked(defaultIndex, true);
		selectedIndex = defaultIndex;
	}
}
