/*
 * Submits the user's phone number together with a chosen child-info kind. The phone field is
 * prefilled from the current user, and the spinner position is turned into a byte code through
 * childInfoTypes. Confirm validates the number, checks the network, then packs a
 * ChildInfoModifySubmitProtocol with command 4691 and sends it through the engine. The server
 * reply arrives later in handleMessage, which either shows a success dialog that goes back or
 * toasts the server's error text.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ChildInfoModifySubmitProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ChangeChildInfoScreen extends BaseScreenFragment implements
		OnClickListener {
	private EditText phoneNumberEt = null;
	private Spinner serviceSpinner = null;
	private ArrayAdapter adapter = null;
	private UserInfo2 contact = null;
	private Button confirmBtn = null;
	/**
	 * Starts at the code of position 0, so a submit without touching the spinner still sends the
	 * first kind.
	 */
	private byte childInfoType = 0x01;
	/**
	 * Indexed by spinner position, so it must match setting_child_info_kinds_names in order and
	 * length; a longer name array would overrun it in onItemSelected.
	 */
	private byte[] childInfoTypes = new byte[] { 0x01, 0x04, 0x06 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				AppResources.LayoutRes.setting_change_child_info, container,
				false);

		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.btn_change_child_info);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});

		// The result is dereferenced right away, so a user info must already be loaded before this
		// screen opens.
		contact = UserInfoManager.getInstance().getUserInfo();
		phoneNumberEt = (EditText) view
				.findViewById(AppResources.IdRes2.phone_number_et);
		phoneNumberEt.setText(contact.getPhoneNumber());

		confirmBtn = (Button) view.findViewById(AppResources.IdRes2.confirm_btn);
		confirmBtn.setOnClickListener(this);

		serviceSpinner = (Spinner) view
				.findViewById(AppResources.IdRes2.service_select_spinner);

		adapter = ArrayAdapter.createFromResource(engine.getActivity(),
				AppResources.ArrayRes.setting_child_info_kinds_names,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serviceSpinner.setAdapter(adapter);
		serviceSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// For example, position 2 stores 0x06 and position 0 stores 0x01.
						childInfoType = childInfoTypes[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		return view;
	}

	@Override
	public void refresh(boolean isNetworkRefresh) {

	}

	@Override
	public void handleMessage(Bundle msgArg) {
		AppLog.info("dcc", "SettingChangeChildInfoScreen handleMessage");
		// The reply protocol travels under the "pack" key. Any other protocol type falls through
		// silently, so replies meant for other requests do nothing here.
		AbstractProtocol pro = (AbstractProtocol) msgArg.get("pack");
		if (pro instanceof ChildInfoModifySubmitProtocol) {
			ChildInfoModifySubmitProtocol tmpPro = (ChildInfoModifySubmitProtocol) pro;

			AppLog.info("dcc", "pro.error_code=" + tmpPro.errorCode
					+ ", pro.errorInfo=" + tmpPro.errorInfo);

			// An errorCode of 0 counts as success. Any other value shows errorInfo exactly as the
			// server sent it.
			if (tmpPro.errorCode == 0) {
				showSuccessDialog();
			} else {
				Toast.makeText(engine.getActivity(), tmpPro.errorInfo,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 提交变更信息
	 */
	private void submitChangeChildInfo() {
		AppLog.info("dcc", "submitChangeChildInfo");

		ChildInfoModifySubmitProtocol pro = new ChildInfoModifySubmitProtocol();
		pro.command = 4691;

		pro.phoneNum = phoneNumberEt.getText().toString();
		pro.type = childInfoType;

		// If clientPack returns null, nothing is sent and the user gets no feedback.
		byte[] data = pro.clientPack();

		if (data != null) {
			ServiceRequest sr = new ServiceRequest(1,
					0L, data);
			engine.sendMessage(sr);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == confirmBtn) {
			String phoneNumber = phoneNumberEt.getText().toString();
			// Validation runs before the network check, so a bad number shows its tip even while
			// offline.
			if (validatePhoneInput()) {

				if (!checkNetConnected()) {
					return;
				}

				submitChangeChildInfo();
			}
		}
	}

	private boolean validatePhoneInput() {
		String phoneNumber = phoneNumberEt.getText().toString();

		// Empty text shows the not-empty tip. Non-empty text that fails checkPhoneNumberValid
		// shows the format tip. Only text passing both checks returns true.
		if (phoneNumber == null || "".equals(phoneNumber)) {
			Toast.makeText(engine.getActivity(),
					getString(AppResources.StringRes2.tip_input_check_phone_number_not_empty),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!checkPhoneNumberValid(phoneNumber)) {
			Toast.makeText(engine.getActivity(),
					getString(AppResources.StringRes2.tip_input_phone_number),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	public Dialog showSuccessDialog() {
		return (new AlertDialog.Builder(engine.getActivity()))
				.setTitle(getString(AppResources.StringRes2.tip))
				.setMessage(
						getString(AppResources.StringRes2.tip_service_change_submit_success_2))
				.setNegativeButton(
						getString(AppResources.StringRes2.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is dismissed before navigating away, so it does not
								// stay attached to the screen being left.
								dialog.dismiss();
								engine.goBackDefault();
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
