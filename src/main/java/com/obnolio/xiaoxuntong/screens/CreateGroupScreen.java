/*
 * Lets the user name and create a new contact group. Typing updates the confirm button's enabled
 * state through refresh. Confirm rejects names with spaces or names already in use. Otherwise it
 * sends a create request and shows a progress dialog. handleMessage takes the server reply, closes
 * the dialog, and either shows the error or adds the group locally and goes back.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obnolio.microschool.protocol.ContactGroupCreateProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class CreateGroupScreen extends BaseScreenFragment {
	public static final String TAG = CreateGroupScreen.class.getCanonicalName();
	TopBar topBar;
	Context context;
	EditText nameInput;

	/**
	 * Enables the confirm button only when the name box has text; it is called at creation and
	 * after every text change.
	 */
	public void updateRightButton() {
		String groupName = nameInput.getText().toString();
		if (TextUtils.isEmpty(groupName)) {
			topBar.getRightBtn().setEnabled(false);
		} else {
			topBar.getRightBtn().setEnabled(true);
		}
	}

	@Override
	public void handleMessage(Bundle msg) {
		// The service hands on the server's reply to the create request sent on confirm.
		if (msg.get("pack") instanceof ContactGroupCreateProtocol) {
			// The progress dialog opened on confirm is closed before the error or success handling
			// below.
			cancelInProgress();
			ContactGroupCreateProtocol p = (ContactGroupCreateProtocol) msg.get("pack");
			if (p.errorCode != 0) {
				showNotifiyDialog(p.errorInfo);
				return;
			}
			// The group is added to the local list from the reply's id and name, with its pinyin
			// form kept for sorting or searching.
			ContactManager2.getInstance2().getGroups().add(
					new ContactGroup2(p.groupId, p.groupName, (byte) 1, AppUtils.toPinyin(p.groupName)));
			engine.back();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent Data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View contentView = inflater.inflate(R.layout.create_group, container,
				false);
		context = container.getContext();
		topBar = (TopBar) contentView.findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(R.string.set_group_name);

		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				engine.back();// 取消设置群名称
			}
		});

		topBar.getRightBtn()
				.setBackgroundResource(R.drawable.title_btn_confirm);
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameInput.getText().toString();

				// Any space anywhere in the name stops the request, and a short toast explains
				// why.
				if (name.indexOf(" ") >= 0) {
					Toast.makeText(v.getContext(),
							R.string.tip_error_contain_space, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// If a group with this exact name already exists, a dialog is shown and nothing is
				// sent.
				if (ContactManager2.getInstance2().getGroupByName(
						name) != null) {
					new AlertDialog.Builder(v.getContext())
							.setTitle(R.string.tip)
							.setMessage(R.string.group_already_save)
							.setNegativeButton(R.string.yes, null).show();
				} else {
					ContactGroupCreateProtocol create = new ContactGroupCreateProtocol();
					create.command = 4629;
					create.groupName = name;
					engine.sendRequest(new ServiceRequest(1, 0L, create.clientPack()));
					// The progress dialog stays up until handleMessage receives the create reply.
					showInProgress(R.string.wait, true, true);
				}
			}

		});

		nameInput = (EditText) contentView.findViewById(R.id.input_group_name);
		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Goes through refresh(false), which only calls updateRightButton, so the button
				// follows the text on each keystroke.
				refresh(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		updateRightButton();

		return contentView;
	}

	@Override
	public void refresh(boolean bStart) {
		updateRightButton();
	}
}
