/*
 * Renames the contact manager's default group. Confirm rejects a name that contains a space or
 * that getGroupByName finds; otherwise it sends a modify request for the default group's id and
 * shows progress. On success, handleMessage copies the field's current text and its pinyin into
 * the in-memory group and the group table, then steps back; on failure it shows the server's
 * error. Every text change calls refresh, which re-evaluates whether the confirm button is
 * enabled.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ContactGroupModifyProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupNameScreen extends BaseScreenFragment {
	public static final String CLASS_NAME = GroupNameScreen.class.getCanonicalName();
	TopBar topBar;
	EditText groupNameInput;
	Context context;
	/**
	 * Static, so it is shared by all instances; each onCreateView reassigns it.
	 */
	private static SQLiteDatabase database;

	public void updateRightButtonState() {
		// Only the exact empty string disables the button; spaces are caught by the confirm click
		// instead.
		if (groupNameInput.getText().toString().equalsIgnoreCase("")) { //$NON-NLS-1$
			topBar.getRightBtn().setEnabled(false);
		} else {
			topBar.getRightBtn().setEnabled(true);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		database = MicroSchoolDatabase.getDatabase();

		View rootView = inflater.inflate(AppResources.LayoutRes.create_group, container, false);
		// The context is taken from the container, so the container must not be null here.
		context = container.getContext();
		topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.change_group_name);

		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				engine.goBack();
			}
		});

		topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_confirm);
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// check the group name

				String groupName = groupNameInput.getText().toString();
				// A space anywhere, including a leading or trailing one, blocks the request.
				if (groupName.indexOf(" ") >= 0) { //$NON-NLS-1$
					Toast.makeText(v.getContext(), AppResources.StringRes2.tip_error_contain_space, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// check whether the group already saved
				if (ContactManager2.getInstance2().getGroupByName(groupName) != null) {

					// When getGroupByName finds a group with this name, a dialog is shown and
					// nothing is sent.
					new AlertDialog.Builder(v.getContext()).setTitle(AppResources.StringRes2.tip)
							.setMessage(AppResources.StringRes2.group_already_save)
							.setNegativeButton(AppResources.StringRes2.yes, null).show();
					return;
				}

				// if not save

				ContactGroupModifyProtocol groupPro = new ContactGroupModifyProtocol();
				groupPro.command = 4693;
				// Only the default group is ever renamed from this screen.
				groupPro.groupId = ContactManager2.getInstance2().getDefaultGroup().groupId;
				groupPro.groupName = groupName;
				ServiceRequest serviceRequest = new ServiceRequest(1, 0L, groupPro
						.clientPack());
				engine.sendRequest(serviceRequest);
				showInProgress(AppResources.StringRes2.wait, true, true);

			}
		});

		groupNameInput = (EditText) rootView.findViewById(AppResources.IdRes2.input_group_name);
		// Prefills with the current name; the watcher is attached afterwards, so this setText does
		// not trigger refresh.
		groupNameInput.setText(ContactManager2.getInstance2().getDefaultGroup().groupName);

		groupNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Routes through refresh so the button state updates on each keystroke.
				refresh(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Sets the initial button state for the prefilled name.
		updateRightButtonState();
		return rootView;
	}

	@Override
	public void handleMessage(Bundle bundle) {
		// Progress is cleared for any message, even one that is not a group reply.
		cancelInProgress();
		AbstractProtocol pros = (AbstractProtocol) bundle.get("pack"); //$NON-NLS-1$
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

		if (pros instanceof ContactGroupModifyProtocol) {

			ContactGroupModifyProtocol result = (ContactGroupModifyProtocol) pros;

			if (result.errorCode == 0) {
				// The name stored is read from the field when the reply arrives, rather than kept
				// from the request.
				String newGroupName = groupNameInput.getText().toString();
				// update default group
				ContactManager2.getInstance2().getDefaultGroup().groupName = newGroupName;

				// update database

				String whereClauses = "group_id=? and userId=? "; //$NON-NLS-1$
				// Matches only the default group's row for the signed-in user.
				String[] whereArgs = { ContactManager2.getInstance2().getDefaultGroup().groupId + "", userId + "" }; //$NON-NLS-1$ //$NON-NLS-2$
				ContentValues values = new ContentValues();
				values.put("group_name", newGroupName); //$NON-NLS-1$
				// The pinyin column is derived from the new name with AppUtils.toPinyin.
				values.put("group_pinyin_name", AppUtils.toPinyin(newGroupName)); //$NON-NLS-1$
				database.update("group_table", values, whereClauses, whereArgs); //$NON-NLS-1$
				// go back

				engine.goBack();

			} else {
				// A non-zero error code shows the server's error text and keeps the screen open.
				showNotifiyDialog(result.errorInfo);

			}
		}
	}

	@Override
	public void refresh(boolean force) {
		// force is ignored; the only refresh work is updating the button state.
		updateRightButtonState();

	}

}
