/*
 * A debug screen that starts MessageService and offers three actions built on the first three text
 * fields (phone number, sign, ec_code). One button opens DeviceManageActivity with those values,
 * one fetches device locations on a worker thread, and one broadcasts a fixed payload under the
 * action held in msgFlag. Location results and errors pass from the worker thread to the UI thread
 * through testHandler, so onCreate creates it before wiring any button.
 */
package com.dallatro.childrenhelp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Network.CSSManager;
import com.dallatro.Service.MessageService;
import com.dallatro.Util.GpsInfo;

import java.util.ArrayList;

public class TestActivity extends DefaultActivity {
	private Button test_btn, loctest_btn, servicetest_btn;
	private EditText test_edit4;
	EditText test_edit, test_edit2, test_edit3;
	TextView addr_txt;
	CSSManager cssManager;
	Handler testHandler;
	ArrayList<GpsInfo> gpsList = null;
	/**
	 * Action string the service-test button broadcasts on; receivers registered for this action
	 * get the "msg" extra.
	 */
	String msgFlag = "com.dallatro.msg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		cssManager = CSSManager.getIntance(this);
		Intent it = new Intent(this, MessageService.class);
		startService(it);
		// Runs before any click listener is set, so getDeviceNewAddr always finds testHandler
		// assigned.
		initHandler();
		test_edit = (EditText) findViewById(R.id.test_edit);
		test_edit2 = (EditText) findViewById(R.id.test_edit2);
		test_edit3 = (EditText) findViewById(R.id.test_edit3);
		test_edit4 = (EditText) findViewById(R.id.test_edit4);
		addr_txt = (TextView) findViewById(R.id.testaddr_txt);
		test_btn = (Button) findViewById(R.id.test_btn);
		loctest_btn = (Button) findViewById(R.id.loctest_btn);
		servicetest_btn = (Button) findViewById(R.id.servicetest_btn);
		test_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(TestActivity.this,
						DeviceManageActivity.class);
				// Each extra carries the field text as typed; an empty field sends an empty
				// string, not null.
				it.putExtra("telNum", test_edit.getText().toString());
				it.putExtra("sign", test_edit2.getText().toString());
				it.putExtra("ec_code", test_edit3.getText().toString());
				startActivity(it);
			}
		});
		loctest_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDeviceNewAddr();
			}
		});
		servicetest_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(msgFlag);
				// Fixed payload string, sent unchanged as the "msg" extra.
				String test = "eyJjb2RlIjoxLCJtZXNzYWdlIjoi6LZ5piv5LiA5p2h5raI5oGvIn0";
				intent.putExtra("msg", test);
				sendBroadcast(intent);
			}
		});
	}

	/**
	 * Shows the progress dialog, then runs the lookup off the UI thread. The result reaches the UI
	 * only through testHandler: message 1 after gpsList is filled, message 0 after error is set
	 * from the exception. The handler dismisses the dialog in both cases.
	 */
	final void getDeviceNewAddr() {
		progressDialog.setMessage("获取最新位置中！");
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					gpsList = cssManager.getDeviceLocInfo(test_edit.getText()
							.toString(), test_edit2.getText().toString(),
							test_edit3.getText().toString());

					testHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// error is the text the handler's case 0 shows in the toast.
					error = e.getMessage();
					testHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views.
		testHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					Toast.makeText(TestActivity.this, error, Toast.LENGTH_LONG)
							.show();
					break;
				case 1:
					String str = "";
					// Builds one entry per location as address, six dashes, time, then a slash;
					// two entries A/t1 and B/t2 give "A------t1/B------t2/".
					for (int i = 0; i < gpsList.size(); i++) {
						str += gpsList.get(i).getAddr()
								+ "------"
								+ gpsList.get(i).getTime()
								+ "/";

					}
					addr_txt.setText(str);
					break;
				}
				// Reached for every message, so the dialog closes whether the lookup succeeded or
				// failed.
				progressDialog.dismiss();
				super.handleMessage(msg);
			}
		};
	}
}
