package com.dallatro.childrenhelp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Network.CSSManager;

import java.util.List;

/**
 * Edits a device's nickname. The extra "Type" chooses where the change goes: "1" renames the local
 * database record and "2" renames it on the server.
 */
public class ChangeNickNameActivity extends DefaultActivity
{
	
	EditText nickName_edit;
	private Button nickName_btn;
	String type = "";
	String name = "";
	String deviceId = "";
	Handler changeHandler;
	ChildrenDeviceInfo childrenInfo;
	ChildrenDeviceControl childrenInfoC;
	CSSManager cssManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_nickname_layout);
		cssManager = CSSManager.getIntance(this);
		childrenInfoC = new ChildrenDeviceControl(this);
		// Must run before initLayout, because the click handler reads type, deviceId and
		// childrenInfo.
		getType();
		initHandler();
		initTitle();
		initLayout();
	}
	
	private void getType()
	{
		Intent intent = getIntent();
		type = intent.getStringExtra("Type");
		deviceId = intent.getStringExtra("deviceId");
		List<ChildrenDeviceInfo> list = childrenInfoC.Query();
		// If several rows share the deviceId, the last match wins.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getDeviceId().equals(deviceId))
			{
				childrenInfo = list.get(i);
			}
		}
	}
	
	private void initHandler()
	{
		// Created on the UI thread, so handleMessage runs there. Worker threads set name or error
		// before sending a message.
		changeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					Toast.makeText(ChangeNickNameActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				// Returns the new name to the caller under the key "name", then closes.
				case 1:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					break;
				}
				// Also runs for the local path, where the dialog was never shown.
				progressDialog.dismiss();
				super.handleMessage(msg);
			}
		};
	}
	
	private void initLayout()
	{
		nickName_edit = (EditText)findViewById(R.id.nickName_edit);
		nickName_btn = (Button)findViewById(R.id.nickName_btn);
		nickName_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				name = nickName_edit.getText().toString();
				if (name.equals(""))
				{
					Toast.makeText(ChangeNickNameActivity.this, "请输入昵称！", Toast.LENGTH_LONG).show();
				}
				else
				{
					if (type.equals("1"))//修改本地名字
					{
						childrenInfo.setDeviceName(name);
						childrenInfoC.updata(childrenInfo);
						changeHandler.sendEmptyMessage(1);
					}
					else if (type.equals("2"))//修改服务器名字
					{
						sendsetDeviceAlias();
					}
				}
			}
		});
	}
	
	private void initTitle()
	{
		RelativeLayout title_left_btn = (RelativeLayout)findViewById(R.id.title_left_btn);
		TextView titleTxtView = (TextView)findViewById(R.id.title_txt);
		Button rightButton = (Button)findViewById(R.id.title_right_btn);
		titleTxtView.setText("昵称修改");
		rightButton.setVisibility(View.GONE);
		
		title_left_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	final void sendsetDeviceAlias()
	{
		progressDialog.setMessage("处理中,请稍后...！");
		progressDialog.show();
		new Thread()
		{
			public void run()
			{
				try
				{
					// The name field is read here on the worker thread after the click has set it.
					cssManager.setDeviceAlias(deviceId, name);
					changeHandler.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					error = e.getMessage();
					changeHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
}
