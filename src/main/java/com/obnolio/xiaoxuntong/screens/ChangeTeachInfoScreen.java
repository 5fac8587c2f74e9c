/*
 * Submits a teacher's contact phone number with a chosen teaching-info kind. The field is
 * prefilled from the current user, and the spinner position maps to a byte code through
 * teachInfoTypes. Confirm validates the number, checks the network, then packs a
 * TeachingInfoProtocol with command 4659 and sends it through the engine. handleMessage later
 * shows a success dialog that goes back by default, or toasts the server's error text.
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
import com.obnolio.microschool.protocol.TeachingInfoProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ChangeTeachInfoScreen extends BaseScreenFragment implements
		OnClickListener {
	private EditText phoneNumberEt = null;
	private Spinner serviceSpinner = null;
	private ArrayAdapter adapter = null;
	private UserInfo2 contact = null;
	private Button confirmBtn = null;
	/**
	 * Starts at the code of position 0, so an untouched spinner sends kind 0.
	 */
	private byte teachInfoType = 0;
	/**
	 * Each code equals its spinner position. The array must still be at least as long as
	 * setting_teach_info_kinds_names, or onItemSelected would overrun it.
	 */
	private byte[] teachInfoTypes = new byte[]{0, 1, 2};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				AppResources.LayoutRes.setting_change_teach_info, container,
				false);

		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.btn_change_teach_info);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Top-bar back opens the teaching info (24) with history. The success dialog instead
				// calls goBackDefault, so the two exits need not land on the same screen.
				engine.showScreenWithHistory(24);
			}
		});

		contact = UserInfoManager.getInstance().getUserInfo();
		phoneNumberEt = (EditText) view
				.findViewById(AppResources.IdRes2.phone_number_et);
		phoneNumberEt.setText(contact.getPhoneNumber());

		confirmBtn = (Button) view.findViewById(AppResources.IdRes2.confirm_btn);
		confirmBtn.setOnClickListener(this);

		serviceSpinner = (Spinner) view
				.findViewById(AppResources.IdRes2.service_select_spinner);

		adapter = ArrayAdapter.createFromResource(engine.getActivity(),
				AppResources.ArrayRes.setting_teach_info_kinds_names,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serviceSpinner.setAdapter(adapter);
		serviceSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// For example, choosing the third entry (position 2) stores 2.
						teachInfoType = teachInfoTypes[position];
						AppLog.info("dcc", "type=" + teachInfoType);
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
		AppLog.info("dcc", "SettingChangeTeachInfoScreen handleMessage");
		// Only a TeachingInfoProtocol reply under "pack" is acted on; any other message is
		// ignored.
		AbstractProtocol pro = (AbstractProtocol) msgArg.get("pack");
		if (pro instanceof TeachingInfoProtocol) {
			TeachingInfoProtocol tmpPro = (TeachingInfoProtocol) pro;

			AppLog.info("dcc", "pro.error_code=" + tmpPro.errorCode
					+ ", pro.errorInfo=" + tmpPro.errorInfo);

			// An errorCode of 0 counts as success. Any other value shows the server's errorInfo as
			// a short toast.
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
	private void submitChangeTeachInfo() {
		AppLog.info("dcc", "changeTeachInfo");

		TeachingInfoProtocol pro = new TeachingInfoProtocol();
		pro.command = 4659;
		// The phone number text goes into contactInfo as typed; it has already passed
		// validateContactInput.
		pro.contactInfo = phoneNumberEt.getText().toString();
		pro.type = teachInfoType;

		// If clientPack returns null, the request is silently dropped.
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
			// Input is validated before the network check, so format tips appear even while
			// offline.
			if (validateContactInput()) {

				if (!checkNetConnected()) {
					return;
				}

				submitChangeTeachInfo();
			}
		}
	}

	private boolean validateContactInput() {
		String phoneNumber = phoneNumberEt.getText().toString();

		// Empty text shows the not-empty tip, and non-empty text rejected by checkPhoneNumberValid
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
						getString(AppResources.StringRes2.tip_service_change_submit_success))
				.setNegativeButton(
						getString(AppResources.StringRes2.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismisses first, then returns through goBackDefault.
								dialog.dismiss();
								engine.goBackDefault();
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
