/*
 * Edits the current user's display name. The top bar's right action validates the field and sends
 * an update request. The reply, delivered through refresh(boolean, Object), commits the name
 * locally. The sent name is held in submittedName between the two steps, so the saved value is
 * what was sent, not whatever the field holds when the reply arrives.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ChangeNameScreen extends BaseScreenFragment {
	public static final String CLASS_NAME = ChangeNameScreen.class.getCanonicalName();

	TopBar topBar;
	EditText nameInput;

	/**
	 * Holds the last name sent and is read when a successful reply comes back; it is empty until a
	 * request is made.
	 */
	private String submittedName = ""; //$NON-NLS-1$

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(AppResources.LayoutRes.change_name, container, false);

		topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.change_name);

		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				engine.goBack();
			}
		});

		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent while checkNetConnected reports no connection.
				if (!checkNetConnected()) {
					return;
				}

				// Input of only whitespace counts as empty and is rejected with a toast.
				boolean nameValid = isInputValid(nameInput);

				if (!nameValid) {

					Toast.makeText(engine.getContext(), getString(AppResources.StringRes2.tip_check_input_not_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// request
				submitUserName();
			}
		});
		topBar.setRightTextViewContent("确定");

		nameInput = (EditText) rootView.findViewById(AppResources.IdRes2.input_name);

		return rootView;
	}

	private void submitUserName() {
		UserInfoUpdateNewProtocol protocol = new UserInfoUpdateNewProtocol();
		protocol.command = 4705;
		// Type 2 is sent with a user name on command 4705; the avatar screen sends the same
		// command with type 1 and file content.
		protocol.type = 2;

		// Trimmed, so surrounding spaces are never sent or stored.
		protocol.userName = nameInput.getText().toString().trim();

		byte[] buffer = protocol.clientPack();
		if (buffer != null) {
			engine.sendRequest(new ServiceRequest(1, 0L, buffer));
		}

		// Recorded even when packing returned null and nothing was sent.
		submittedName = protocol.userName;
	}

	@Override
	public void handleMessage(Bundle bundle) {

	}

	@Override
	public void refresh(boolean force) {

	}

	@Override
	public void refresh(boolean force, Object data) {
		AppLog.info("dcc", "refreshed in change name "); //$NON-NLS-1$ //$NON-NLS-2$
		// data must be a Bundle that holds the reply under "pack"; other protocol types are
		// ignored.
		Bundle bundle = (Bundle) data;

		AbstractProtocol pack = (AbstractProtocol) bundle.get("pack"); //$NON-NLS-1$
		if (pack instanceof UserInfoUpdateNewProtocol) {

			UserInfoUpdateNewProtocol result = (UserInfoUpdateNewProtocol) pack;

			// Only a zero error code updates and saves the local user and leaves the screen; any
			// other code keeps the screen with no message.
			if (result.errorCode == 0) {
				UserInfo2 userInfo = UserInfoManager.getInstance().getUserInfo();

				userInfo.setUserName(submittedName);

				userInfo.save(MicroSchoolDatabase.getDatabase(), false);

				engine.goBack();
			}
		}
	}

	private boolean isInputValid(EditText titleWord) {

		String input = titleWord.getText().toString();
		if (input == null) {
			return false;
		}

		// E.g. "   " trims to "" and is rejected, while " Tom " passes.
		if ("".equals(input) || "".equals(input.trim())) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		return true;

	}

}
