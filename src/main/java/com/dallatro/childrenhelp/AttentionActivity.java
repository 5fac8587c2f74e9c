/*
 * Lets the user follow the device named by the deviceCode extra: on start it asks the server to
 * follow that device, then checks a 4-character SMS code the user types. sendAttention and
 * snedCheckCode each make their network call on a new thread and report back through AttHandler
 * with message 0 (failure, shows error), 1 (code sent) or 2 (follow confirmed). The follow reply
 * fills account and deviceId, which the confirm step needs. On message 2 it opens
 * AttentionRecordActivity with the device code and id and closes itself.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Network.CSSManager;

import org.json.JSONObject;

public class AttentionActivity extends DefaultActivity{
	CSSManager cssManager;
	Handler AttHandler;
	private Button sendCode_btn;
	EditText code_edit;
	String deviceCode="";
	String account="";
	String deviceId="";
	
	private void getDeviceCode(){
		Intent intents = getIntent();
		deviceCode = intents.getStringExtra("deviceCode");
	}
	
	private void initHandler(){
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread and can
		// show toasts and start activities. Worker threads only post message codes. progressDialog
		// is dismissed after every code, including 0 and 1.
		AttHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(AttentionActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(AttentionActivity.this, "已发送验证码！", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(AttentionActivity.this, "关注成功！", Toast.LENGTH_LONG).show();
					Intent in = new Intent(AttentionActivity.this,AttentionRecordActivity.class);
					in.putExtra("deviceCode", deviceCode);
					in.putExtra("deviceId", deviceId);
					startActivity(in);
					finish();
					break;
				}
				progressDialog.dismiss();
				super.handleMessage(msg);
			}			
		};
	}
	
	private void initLayout(){
		code_edit =(EditText)findViewById(R.id.code_edit);
		sendCode_btn =(Button)findViewById(R.id.sendCode_btn);
		sendCode_btn.setOnClickListener(new onClickListener());
		
	}
	
	private void initTitle() {
		RelativeLayout left_btn = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView txt = (TextView) findViewById(R.id.title_txt);
		Button right_btn = (Button) findViewById(R.id.title_right_btn);
		
		txt.setText("用户关注");
		right_btn.setVisibility(View.GONE);

		left_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttentionActivity.this.finish();
			}
		});
	}
	
	private class onClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sendCode_btn:
				String code = code_edit.getText().toString();
				// Only input of exactly four characters passes: "1234" goes on, while "123" or an
				// empty field shows the retry toast. Digits are not checked.
				if(!code.equals("")&&code.length()==4){
					// account stays "" until the follow response is parsed. A blank response sends
					// message 0 with the rescan prompt instead of message 1, and confirming also
					// lands here.
					if(!account.equals("")){
						snedCheckCode(code, account);
					}else{
						Toast.makeText(AttentionActivity.this, "请重新扫描验证码申请关注！",Toast.LENGTH_SHORT).show();
					}	
				}else{
					Toast.makeText(AttentionActivity.this, "请输入正确的验证码！",Toast.LENGTH_SHORT).show();
				}				
				break;

			default:
				break;
			}
		}
		
	}
	
	private void sendAttention(){
		new Thread(){
			@Override
			public void run() {
				try {
					// Runs off the main thread. An empty reply is treated as a refused request,
					// and a reply without account or id makes getString throw into the catch.
					String str = cssManager.followDevice(deviceCode);
					if(!str.equals("")){
						 JSONObject object = new JSONObject(str);
						 account =object.getString("account");
						 deviceId =object.getString("id");
						 AttHandler.sendEmptyMessage(1);
					}else{
						error = "请重新扫描验证码申请关注！";
						AttHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					AttHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}


	/**
	 * The dialog is shown before the thread starts so that the handler's dismiss on message 0 or 2
	 * closes it. deviceId is the field filled by sendAttention.
	 */
	final void snedCheckCode(final String code, final String account){
		progressDialog.setMessage("处理中...");
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				try {
					cssManager.checkSmsCode(deviceId, account, code);
					AttHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					AttHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_attention_layout);
		// cssManager and AttHandler must exist before sendAttention starts its thread.
		// setContentView must come before initTitle and initLayout, whose findViewById calls need
		// the layout.
		cssManager = CSSManager.getIntance(this);
		getDeviceCode();
		initHandler();
		initTitle();
		initLayout();
		sendAttention();
	}

}
