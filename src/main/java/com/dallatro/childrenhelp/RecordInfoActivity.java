/*
 * Collects a nickname and a relation for a device, sends the relation to the server as the device
 * alias and, on success, saves the device locally. The device code and id come from the launching
 * intent. Clicking OK checks that neither field is empty, then runs the server call on a
 * background thread. That thread reports back through RIHandler with message 1 for success or 0
 * for failure, storing the exception text in error first. The handler shows a toast and closes the
 * progress dialog; on success it also writes the record and closes the screen.
 */
package com.dallatro.childrenhelp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Network.CSSManager;

/**
 * 信息录入界面
 */
public class RecordInfoActivity extends DefaultActivity {

	EditText name_edtxt, relation_edtxt;
	private Button ok_Btn;

	CSSManager cssManager;
	
	private String deviceCode = "";
	
	/**
	 * name and relation are filled by the OK click and read again by the handler when saving;
	 * deviceId comes from the intent.
	 */
	String deviceId = "", name = "", relation = "";
	
	Handler RIHandler;
	
	private ChildrenDeviceControl childrenInfoC;

	/**
	 * 将已设置好的设备存入本地数据库
	 * 
	 * @param name  设备昵称
	 * @param relation  设备与用户关系
	 */
	final void saveToDB(String name,String relation) {
		// Builds the record from the intent's code and id plus the entered texts; it is called
		// only after the server accepted the alias.
		ChildrenDeviceInfo childrendevice = new ChildrenDeviceInfo();
		
		childrendevice.setDeviceCode(deviceCode);
		childrendevice.setDeviceId(deviceId);
		childrendevice.setDeviceName(name);

		childrendevice.setDeviceRelationName(relation);
        
		childrenInfoC.add(childrendevice);
	}

	/**
	 * 获取deviceCode和deviceId
	 */
	@SuppressWarnings("static-access")
	private void getDeviceCode() {
		Intent intent = this.getIntent();
		deviceCode = intent.getStringExtra("deviceCode");
		deviceId = intent.getStringExtra("deviceId");
	}
	
	/**
	 * 设置设备与用户关系
	 * 
	 * @param relation
	 */
	final void snedsetDeviceAlias(final String relation) {

		progressDialog.setMessage("处理中,请稍后...！");
		progressDialog.show();
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					// Only the relation goes to the server; the nickname is kept only in the local
					// record.
					cssManager.setDeviceAlias(deviceId, relation);
					RIHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// error is set before message 0 is sent, so the handler can show it.
					error = e.getMessage();
					RIHandler.sendEmptyMessage(0);
				}
				
			}
			
		};
		thread.start();
		
	}

	/**
	 * Handler初始化
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		RIHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					Toast.makeText(RecordInfoActivity.this, "设置成功", Toast.LENGTH_LONG).show();
					// The local save happens only on server success, so a failed call leaves no
					// local record.
					saveToDB(name,relation);
					finish();
					break;
				case 0:
					Toast.makeText(RecordInfoActivity.this, error, Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
				// Dismissed for every message, whether success, failure or unknown.
				progressDialog.dismiss();
			}

		};
 	}

	/**
	 * 初始化内容
	 */
	private void initLayout() {
		name_edtxt = (EditText) findViewById(R.id.name_edtxt);
		relation_edtxt = (EditText) findViewById(R.id.relation_edtxt);
		ok_Btn = (Button) findViewById(R.id.ok_btn);
		
		ok_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = name_edtxt.getText().toString();
				relation = relation_edtxt.getText().toString();
				// The checks use equals(""), so text made only of spaces passes.
				if (name.equals("")) {
					Toast.makeText(RecordInfoActivity.this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
				} else if(relation.equals("")) {
					Toast.makeText(RecordInfoActivity.this, "与用户关系不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					snedsetDeviceAlias(relation);
				}
			}
		});
	}

	/**
	 * 初始化头部
	 */
	@SuppressWarnings("deprecation")
	private void initTitle() {
		RelativeLayout left = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		Button right = (Button) findViewById(R.id.title_right_btn);
		

		titleText.setText("信息录入");
		right.setVisibility(View.GONE);

		
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDeviceCode();
		// The database control and the network manager are created before any click can use them.
		childrenInfoC = new ChildrenDeviceControl(this);
		cssManager = CSSManager.getIntance(this);
		setContentView(R.layout.tzmh_recordinfo_layout);
		initHandler();
		
		initTitle();
		
		initLayout();
	}

}
