/*
 * Shows and edits one child device's profile. The device record matching the "deviceId" extra is
 * taken from the local store, its head image and name are drawn, and the family member list is
 * fetched on a worker thread. Results, errors and head-image picks all reach the UI through
 * UserHandler: message 1 fills the device nickname and member count, message 0 shows error, and
 * message 2 applies the chosen head image and pushes it through updataNet. Name edits go to
 * ChangeNickNameActivity and come back through onActivityResult.
 */
package com.dallatro.childrenhelp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Adapter.HeadAdapter;
import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Network.CSSManager;
import com.dallatro.Util.FamilyMember;
import com.dallatro.Util.Util;

import org.json.JSONException;

import java.util.List;

public class UserActivity extends DefaultActivity {
	private TextView nickName_txt;
	TextView deviceNickName_txt, familyNum_txt;
	ImageView user_img;
	private Button nickName_btn, nameFormDevice_btn, attentionlist_btn;

	Handler UserHandler;
	FamilyMember familyMember;
	HeadAdapter headAdapte;
	ChildrenDeviceControl childrenInfoC;

	String deviceId = "";
	ChildrenDeviceInfo childrenInfo;
	ApplicationInfo appInfo = null;
	/**
	 * Resource entry name of the head image last picked in the dialog; written before message 2 is
	 * sent and read by that handler case.
	 */
	String focouseName = "";
	/**
	 * Request codes for ChangeNickNameActivity; onActivityResult matches them to pick which
	 * TextView takes the returned name.
	 */
	private static final int CHANGE_NICKNAME = 0x01;
	private static final int CHANGE_DEVICE_NICKNAME = 0x02;
	/**
	 * Set to true by the worker thread only when the primary id equals the local id. Until the
	 * fetch succeeds it stays false, so the nickname button refuses edits while loading or after a
	 * failure.
	 */
	boolean isbindId = false;

	CSSManager cssManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_user_layout);
		cssManager = CSSManager.getIntance(this);
		appInfo = this.getApplicationInfo();

		// Order matters. loadDevice sets childrenInfo and childrenInfoC, which initLayout
		// reads. initHandler must run before sendGetFamilyMember, because its thread posts to
		// UserHandler.
		loadDevice();
		initHandler();
		initTitle();
		initLayout();
		sendGetFamilyMember();
	}

	/**
	 * Scans every stored device. If several match deviceId, the last one wins; if none match,
	 * childrenInfo stays null.
	 */
	private void loadDevice() {
		deviceId = this.getIntent().getStringExtra("deviceId");
		childrenInfoC = new ChildrenDeviceControl(this);
		List<ChildrenDeviceInfo> childList = childrenInfoC.Query();
		for (int i = 0; i < childList.size(); i++) {
			if (childList.get(i).getDeviceId().equals(deviceId)) {
				childrenInfo = childList.get(i);
			}
		}

	}

	private void initHandler() {
		UserHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String localName = "";
					try {
						// Looks up the member object keyed by the local id and uses its string
						// form as the device nickname; on JSONException the label is set to the
						// empty string.
						localName = familyMember.getMemberJSOList()
								.get(familyMember.getLocalId()).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					deviceNickName_txt.setText(localName);
					// The count is shown as plain text; for example, three members shows "3".
					int num = familyMember.getMemberList().size();
					familyNum_txt.setText(num + "");
					break;
				case 0:
					Toast.makeText(UserActivity.this, error, Toast.LENGTH_LONG)
							.show();
					break;
				case 2:
					// Turns the picked entry name back into a drawable id in this package and
					// crops it to a circle for display. It then stores the name on the device
					// record and sends it through updataNet.
					int drawableId = getResources().getIdentifier(focouseName,
							"drawable", appInfo.packageName);
					Bitmap circleB = Util.CircleImage(UserActivity.this,
							drawableId);
					user_img.setImageBitmap(circleB);
					childrenInfo.setDeviceHeadId(focouseName);
					childrenInfoC.updataNet(childrenInfo);
					break;
				}
				// Dismissing a progress dialog that is not showing has no effect, so case 2, which
				// comes from the head dialog, can share this line.
				progressDialog.dismiss();
				super.handleMessage(msg);
			}
		};
	}

	private void initLayout() {
		user_img = (ImageView) this.findViewById(R.id.user_img);
		// An empty stored head name falls back to boyhead1_bg. Any other name is resolved as a
		// drawable in this package, the same lookup that message 2 uses.
		String headPath = childrenInfo.getDeviceHeadId();
		int drawableId = -1;
		if (headPath.equals(""))
			drawableId = R.drawable.boyhead1_bg;
		else
			drawableId = this.getResources().getIdentifier(headPath,
					"drawable", appInfo.packageName);
		Bitmap circleB = Util.CircleImage(this, drawableId);
		user_img.setImageBitmap(circleB);

		user_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHeadDialog();
			}
		});

		nickName_txt = (TextView) this.findViewById(R.id.nickName_txt);
		deviceNickName_txt = (TextView) this
				.findViewById(R.id.deviceNickName_txt);
		familyNum_txt = (TextView) this.findViewById(R.id.familyNum_txt);
		nickName_txt.setText(childrenInfo.getDeviceName());

		nickName_btn = (Button) this.findViewById(R.id.nickName_btn);
		nickName_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "1" edits the name shown in nickName_txt and is limited to the binder; Type
				// "2" below edits the device nickname and has no such check.
				if (!isbindId) {
					Toast.makeText(UserActivity.this, "抱歉,只有绑定者有权限修改！",
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent it = new Intent(UserActivity.this,
						ChangeNickNameActivity.class);
				it.putExtra("Type", "1");
				it.putExtra("deviceId", deviceId);
				startActivityForResult(it, CHANGE_NICKNAME);
			}
		});
		nameFormDevice_btn = (Button) this
				.findViewById(R.id.nameFormDevice_btn);
		nameFormDevice_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(UserActivity.this,
						ChangeNickNameActivity.class);
				it.putExtra("Type", "2");
				it.putExtra("deviceId", deviceId);
				startActivityForResult(it, CHANGE_DEVICE_NICKNAME);
			}
		});

		attentionlist_btn = (Button) this.findViewById(R.id.attentionlist_btn);
		attentionlist_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(UserActivity.this, AttentionList.class);
				it.putExtra("deviceId", deviceId);
				startActivity(it);
			}
		});
	}

	private void initTitle() {
		RelativeLayout back_layout = (RelativeLayout) this
				.findViewById(R.id.title_left_btn);
		TextView title_txt = (TextView) this.findViewById(R.id.title_txt);
		Button right_btn = (Button) this.findViewById(R.id.title_right_btn);
		title_txt.setText("用户信息");
		right_btn.setVisibility(View.GONE);
		back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fetches the member list off the UI thread. The binder check compares the primary id with the
	 * local id; if both are "42", isbindId becomes true. Either outcome posts to UserHandler,
	 * which dismisses the progress dialog.
	 */
	private void sendGetFamilyMember() {
		progressDialog.setMessage("正在获取设备信息,请稍后...！");
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					familyMember = cssManager.getFamilyMember(deviceId);
					if (familyMember.getPrimaryId().equals(
							familyMember.getLocalId()))
						isbindId = true;
					UserHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					error = e.getMessage();
					UserHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Each open builds a fresh HeadAdapter. A tap keeps the chosen image's entry name in
	 * focouseName and hands the view update to the handler as message 2 instead of changing views
	 * here.
	 */
	final void showHeadDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.tzmh_head_dialog_layout);
		TextView dialog_msg_txt = (TextView) dialog
				.findViewById(R.id.dialog_msg_txt);
		dialog_msg_txt.setText("请选择喜欢的头像");
		GridView head_grid = (GridView) dialog.findViewById(R.id.head_grid);
		headAdapte = new HeadAdapter(this);
		head_grid.setAdapter(headAdapte);
		head_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter item is a drawable resource id; getResourceEntryName turns it into
				// the name stored on the device record.
				int resId = (Integer) headAdapte.getItem(position);
				focouseName = getResources().getResourceEntryName(resId);
				dialog.dismiss();
				UserHandler.sendEmptyMessage(2);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String nickNameStr = "";
		// Both request codes read the new text from the "name" extra. A result other than
		// RESULT_OK leaves the labels unchanged.
		switch (requestCode) {
		case CHANGE_NICKNAME:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				nickNameStr = bundle.getString("name");
				nickName_txt.setText(nickNameStr);
			}
			break;

		case CHANGE_DEVICE_NICKNAME:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				nickNameStr = bundle.getString("name");
				deviceNickName_txt.setText(nickNameStr);
			}
			break;
		}
	}
}
