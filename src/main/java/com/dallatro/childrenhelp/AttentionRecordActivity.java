/*
 * Records how the user relates to a followed device, given by the deviceCode and deviceId extras.
 * Tapping OK with a non-empty relation starts snedsetDeviceAlias, which on a worker thread sends
 * the relation as the device alias and then fetches the device info to read its _deviceName.
 * RIHandler then shows the error (message 0), or on message 1 stores code, id, name and relation
 * through ChildrenDeviceControl and closes the screen. Nothing is sent until the button is
 * pressed.
 */
package com.dallatro.childrenhelp;

import android.annotation.SuppressLint;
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

import org.json.JSONObject;

public class AttentionRecordActivity extends DefaultActivity{
	CSSManager cssManager;
	Handler RIHandler;
	EditText  attent_relation_edtxt;
	private Button ok_Btn;
	private String deviceCode="";
	String deviceId = "";
	String name = "";
	String relation = "";
	private ChildrenDeviceControl childrenInfoC;

	
	private void getDeviceCode(){
		Intent intents = getIntent();
		deviceCode = intents.getStringExtra("deviceCode");
		deviceId = intents.getStringExtra("deviceId");
	}
	
	/**
	 * Every message closes the progressDialog that snedsetDeviceAlias opened. name and relation
	 * are read here after the worker thread has set them.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		RIHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(AttentionRecordActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(AttentionRecordActivity.this, "设置成功", Toast.LENGTH_LONG).show();
					saveToDB(name,relation);
					finish();
					break;
				}
				progressDialog.dismiss();
			}			
		};
	}

	
	private void initLayout(){
		attent_relation_edtxt =(EditText)findViewById(R.id.attent_relation_edtxt);
		ok_Btn = (Button)findViewById(R.id.ok_btn);
		ok_Btn.setOnClickListener(new onClickListener());
		
	}
	private void initTitle() {
		RelativeLayout left_btn = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView txt = (TextView) findViewById(R.id.title_txt);
		Button right_btn = (Button) findViewById(R.id.title_right_btn);
		
		txt.setText("信息录入");
		right_btn.setVisibility(View.GONE);

		left_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttentionRecordActivity.this.finish();
			}
		});
	}
	
	private class onClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ok_btn:
				relation = attent_relation_edtxt.getText().toString();
				// Only the empty string is rejected; a relation made of spaces is sent as typed.
				if(relation.equals("")){
					Toast.makeText(AttentionRecordActivity.this, "与用户关系不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					snedsetDeviceAlias(relation);
				}
				
				break;
			default:
				break;
			}
		}
		
	}


	
	
	/**
	 * 保存到数据库
	 */
	final void saveToDB(String name,String relation){//保存到数据库
		// Writes one ChildrenDeviceInfo from the current fields. name keeps its earlier value,
		// initially empty, when the reply had no _deviceName.
		ChildrenDeviceInfo childrenDeviceInfo =new ChildrenDeviceInfo();
		childrenDeviceInfo.setDeviceCode(deviceCode);
		childrenDeviceInfo.setDeviceId(deviceId);
		childrenDeviceInfo.setDeviceName(name);
		childrenDeviceInfo.setDeviceRelationName(relation);
		childrenInfoC.add(childrenDeviceInfo);
	}
	
	final void snedsetDeviceAlias(final String relation){
		progressDialog.setMessage("处理中,请稍后...！");
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				try {
					// The alias is set before the info is fetched. A failure in either call skips
					// message 1, so nothing is stored locally. deviceId is passed as both
					// arguments of upDateFileFormServer.
					cssManager.setDeviceAlias(deviceId, relation);
					byte[] data = cssManager.upDateFileFormServer(deviceId, deviceId);
					// The bytes are decoded with the platform default charset and must form a JSON
					// object, or the JSONObject constructor throws into the catch.
					String relationInfo = new String (data);
					JSONObject obj = new JSONObject(relationInfo);
					if(obj.has("_deviceName")){
						name =obj.getString("_deviceName");
					}
					
					RIHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					RIHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDeviceCode();
		// childrenInfoC and cssManager are created before any tap can reach saveToDB or
		// snedsetDeviceAlias, both of which use them.
		childrenInfoC = new ChildrenDeviceControl(this);
		cssManager = CSSManager.getIntance(this);
		setContentView(R.layout.tzmh_attentionrecord_layout);
		initHandler();
		initTitle();
		initLayout();
	}

	
}
