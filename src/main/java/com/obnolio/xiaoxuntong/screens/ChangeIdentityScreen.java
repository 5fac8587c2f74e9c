/*
 * Lets a parent change their stated relation to the child. initIdentityType preselects the spinner
 * from the current user's identity, and each spinner position maps to a relation code through
 * identityTypes. Confirm needs only a network connection. It then sends a
 * ParentInfoModifySubmitProtocol with command 4707, type 1 and the chosen relation. handleMessage
 * either shows a success dialog, which only dismisses and keeps the user on this screen, or toasts
 * the server's error text.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.IConstant.PARENT_RELATION_TYPE;
import com.obnolio.microschool.protocol.ParentInfoModifySubmitProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ChangeIdentityScreen extends BaseScreenFragment implements
		OnClickListener {
	private Spinner spinner = null;
	private ArrayAdapter adapter = null;
	private UserInfo2 contact = null;
	private Button confirmBtn = null;
	private byte identityType = 0;
	/**
	 * Indexed by spinner position, so it must keep the same order and length as
	 * setting_identity_kinds_names.
	 */
	private byte[] identityTypes = new byte[] {
			PARENT_RELATION_TYPE.FATHER.value,
			PARENT_RELATION_TYPE.MOTHER.value,
			PARENT_RELATION_TYPE.GRANFATHER.value,
			PARENT_RELATION_TYPE.GRANDMOTHER.value,
			PARENT_RELATION_TYPE.GRANDPA.value,
			PARENT_RELATION_TYPE.GRANDMA.value,
			PARENT_RELATION_TYPE.OTHERRELATIVE.value };
	private TextView identityTv;
	/**
	 * This initializer reads identityTypes, which works only because that field is declared above
	 * it. The default is the last entry, used when the user's identity matches no code.
	 */
	private int selectedIndex = identityTypes.length - 1;
	private String[] identityKinds;
	private TextView serviceContentTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				AppResources.LayoutRes.setting_change_identity, container,
				false);

		TopBar topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(
				AppResources.StringRes2.change_identity_screen_title);
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getLeftLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.goBackDefault();
			}
		});

		contact = UserInfoManager.getInstance().getUserInfo();

		confirmBtn = (Button) view.findViewById(AppResources.IdRes2.confirm_btn);
		confirmBtn.setOnClickListener(this);

		identityTv = (TextView) view.findViewById(AppResources.IdRes2.identity_tv);
		identityTv.setText(contact.getUserName());

		serviceContentTv = (TextView) view.findViewById(AppResources.IdRes2.service_content_tv);
		// The tip string is formatted with the user's name as its argument.
		serviceContentTv.setText(getString(AppResources.StringRes2.change_identity_tip, contact.getUserName()));

		identityKinds = getResources().getStringArray(AppResources.ArrayRes.setting_identity_kinds_names);
		// This must run after contact is loaded, because it reads the identity, and before
		// setSelection, because it sets selectedIndex.
		initIdentityType();
		spinner = (Spinner) view
				.findViewById(AppResources.IdRes2.service_select_spinner);

		adapter = ArrayAdapter.createFromResource(engine.getActivity(),
				AppResources.ArrayRes.setting_identity_kinds_names,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The selection is set before the listener is attached. identityType was already set to
		// the same code by initIdentityType, so a later callback for this position changes
		// nothing.
		spinner.setSelection(selectedIndex);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, position 1 stores MOTHER.value and position 6 stores
				// OTHERRELATIVE.value.
				identityType = identityTypes[position];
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
		AppLog.info("dcc", "SettingChangeIdentityScreen handleMessage");
		AbstractProtocol pro = (AbstractProtocol) msgArg.get("pack");
		if (pro instanceof ParentInfoModifySubmitProtocol) {
			ParentInfoModifySubmitProtocol tmpPro = (ParentInfoModifySubmitProtocol) pro;

			AppLog.info("dcc", "pro.error_code=" + tmpPro.errorCode
					+ ", pro.errorInfo=" + tmpPro.errorInfo);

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
	private void submitChangeIdentity() {
		AppLog.info("dcc", "submitChangeChildInfo");

		ParentInfoModifySubmitProtocol pro = new ParentInfoModifySubmitProtocol();
		pro.command = 4707;
		// type is always 1 here; only the relation varies between submits.
		pro.type = 1;
		pro.relation = identityType;
		byte[] data = pro.clientPack();

		// A null pack means nothing is sent and no message is shown.
		if (data != null) {
			ServiceRequest sr = new ServiceRequest(1,
					0L, data);
			engine.sendMessage(sr);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == confirmBtn) {
			// No input check is needed, because the spinner always holds one of the table's codes.
			if (!checkNetConnected()) {
				return;
			}

			submitChangeIdentity();
		}
	}

	public Dialog showSuccessDialog() {
		return (new AlertDialog.Builder(engine.getActivity()))
				.setTitle(getString(AppResources.StringRes2.tip))
				.setMessage(
						getString(AppResources.StringRes2.tip_change_identity_submit_success))
				.setNegativeButton(
						getString(AppResources.StringRes2.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Unlike the child-info and teach-info screens, success does not
								// navigate away, so the user stays here after confirming.
								dialog.dismiss();
							}
						}).show();
	}

	private void initIdentityType() {
		// The identity is narrowed to a byte so it compares with the byte table; for example, a
		// value equal to MOTHER.value selects index 1. With no match, selectedIndex keeps its
		// current value, which is the last index on first creation.
		byte identity = (byte) contact.getIdentity();
		
		for (int i = 0; i < identityTypes.length; i++) {
			if (identity == identityTypes[i]) {
				selectedIndex = i;
				break;
			}
		}
		
		identityType = identityTypes[selectedIndex];
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
