/*
 * Lists the device's notification sounds in a single-choice list, plays each one as it is tapped,
 * and on confirm writes the chosen row into one of two tone slots in GeneralSettings. The slot
 * depends on the silent-mode flag and on whether the user is a teacher: slot 1 when the flag is
 * set or the user is not a teacher, slot 2 otherwise. onResume checks the row stored for that
 * slot, and each tap replaces the choice. Only the confirm button saves; the top bar's back button
 * just stops any playing sound.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.setting.GeneralSettings;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.io.File;

public class ToneChooseScreen extends BaseScreenFragment implements OnClickListener {

	private ListView toneListView = null;
	private ArrayAdapter toneAdapter = null;

	/**
	 * Parallel arrays filled by loadRingtones: row i of the list shows toneNames[i], and
	 * toneUris[i] is the sound played and saved for that row.
	 */
	private String[] toneNames = null;
	private String[] toneUris = null;

	/**
	 * The sound last started by a tap, kept so that the next tap, the back button or the confirm
	 * button can stop it.
	 */
	private Ringtone currentRingtone = null;
	private GeneralSettings settingManager = null;
	private RingtoneManager ringtoneManager = null;

	/**
	 * The checked row: the stored choice when the screen resumes, then the row tapped.
	 */
	private int selectedIndex = 0;// 选中项的位置
	private String selectedToneTitle = "";// 选中项的标题

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.setting_general_tone_choose, container, false);
		settingManager = GeneralSettings.getInstance();

		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(StringRes2.text_tone_setting);
		topBar.getRightBtn().setVisibility(View.VISIBLE);
		// 返回按钮
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentRingtone != null) {
					currentRingtone.stop();
				}

				engine.goBackDefault();
			}
		});
		// 右侧确认设置声音按钮
		topBar.getRightBtn().setBackgroundResource(DrawableRes2.title_btn_confirm);
		// 保存用户选择的声音
		topBar.getRightLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止播放声音
				if (currentRingtone != null) {
					currentRingtone.stop();
				}

				// Copies the choice into the slot first; save() then persists the settings before
				// leaving.
				saveSelectedTone();
				settingManager.save();
				engine.goBackDefault();
			}
		});

		toneListView = (ListView) view.findViewById(AppResources.IdRes2.tone_listview);

		// toneNames must be filled before the adapter below is built from it.
		loadRingtones();

		toneAdapter = new ArrayAdapter<String>(engine.getActivity(), android.R.layout.simple_list_item_single_choice,
				toneNames);
		toneListView.setAdapter(toneAdapter);
		toneListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		toneListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Any sound already playing is stopped before the new one starts, so at most one
				// plays at a time.
				if (currentRingtone != null) {
					currentRingtone.stop();
				}

				int pos = position;
				Ringtone ring = RingtoneManager.getRingtone(engine.getActivity(), Uri.parse(toneUris[pos]));

				// If no Ringtone can be made for the URI, the tap goes no further. The old sound
				// is already stopped, and selectedIndex and selectedToneTitle keep their previous
				// values.
				if (ring == null) {
					return;
				} else {
					currentRingtone = ring;
				}

				ring.play();
				// The stored name comes from the Ringtone's own title rather than from the list
				// text.
				String ringToneName = ring.getTitle(engine.getActivity());

				selectedIndex = pos;
				selectedToneTitle = ringToneName;
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A non-teacher always gets slot 1 here, whatever the silent-mode flag says; a teacher
		// gets slot 1 only when the flag is true. saveSelectedTone uses the same test, so the slot
		// shown here is the slot written on confirm.
		if (settingManager.isSilentMode() || (!engine.isTeacher())) {
			toneListView.setItemChecked(settingManager.getTone1Pos(), true);
			selectedIndex = settingManager.getTone1Pos();
			selectedToneTitle = settingManager.getTone1Name();
		} else {
			toneListView.setItemChecked(settingManager.getTone2Pos(), true);
			selectedIndex = settingManager.getTone2Pos();
			selectedToneTitle = settingManager.getTone2Name();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void refresh(boolean creating) {
	}

	private void saveSelectedTone() {
		if (settingManager.isSilentMode() || (!engine.isTeacher())) {
			settingManager.setTone1Pos(selectedIndex);
			settingManager.setTone1Name(selectedToneTitle);
			// The URI is taken by index from the list loaded for this view, so the stored
			// position, name and URI describe the same row.
			settingManager.setTone1Uri(toneUris[selectedIndex]);
		} else {
			settingManager.setTone2Pos(selectedIndex);
			settingManager.setTone2Name(selectedToneTitle);
			settingManager.setTone2Uri(toneUris[selectedIndex]);
		}
	}

	public void loadRingtones() {
		ringtoneManager = new RingtoneManager(engine.getActivity());
		int type = 2;// TYPE_NOTIFICATION
		ringtoneManager.setType(type);
		// In RingtoneManager's cursor, column 0 is the row id, column 1 the title and column 2 the
		// base URI.
		Cursor ringToneCursor = ringtoneManager.getCursor();
		if (ringToneCursor != null) {
			int rownum = ringToneCursor.getCount();
			if (rownum > 0) {
				toneNames = new String[rownum];
				toneUris = new String[rownum];
				// The arrays are sized from getCount() and filled in cursor order. If moveToNext
				// fails early, the remaining entries stay null.
				for (int i = 0; i < toneNames.length; i++) {
					if (ringToneCursor.moveToNext()) {
						String d = ringToneCursor.getString(2);
						// If the base URI does not already contain the row id, the id is appended
						// as a path segment. For example, a base ending in /media with id 7
						// becomes .../media/7.
						if (!d.contains(ringToneCursor.getString(0))) {
							toneUris[i] = d + File.separator + ringToneCursor.getString(0);
						} else {
							toneUris[i] = d;
						}
						AppLog.info("dcc", "uri=" + toneUris[i]);
						toneNames[i] = ringToneCursor.getString(1);
						AppLog.info("dcc", "ringToneName=" + toneNames[i]);
					}
				}
			}
		}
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
