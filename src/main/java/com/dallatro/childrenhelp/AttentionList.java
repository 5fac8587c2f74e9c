/*
 * Lists the family members linked to the device whose id arrives as the deviceId extra. onCreate
 * sets up the list and adapter, then sendGetFamilyMember fetches the members on a worker thread.
 * AttHandler, on the main thread, either shows the error (message 0) or hands the result to the
 * adapter (message 1), and dismisses the progress dialog in both cases.
 */
package com.dallatro.childrenhelp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Adapter.AttentionAdapter;
import com.dallatro.Network.CSSManager;
import com.dallatro.Util.FamilyMember;

public class AttentionList extends DefaultActivity {
	CSSManager cssManager;
	Handler AttHandler;
    private AttentionAdapter attentionAdapter;
    private ListView attention_list;
    FamilyMember familyMember;
    String deviceId="";
	
    private void readExtras(){
		Intent intents = getIntent();
		deviceId = intents.getStringExtra("deviceId");
	}
	
	private void initHandler(){
		AttHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(AttentionList.this, error, Toast.LENGTH_LONG).show();
					break;
				case 1:
					upDateLayout();
					break;
				}
				progressDialog.dismiss();
				super.handleMessage(msg);
			}			
		};
	}
	
	private void initLayout(){
		attention_list =(ListView)findViewById(R.id.attention_list);
		attentionAdapter = new AttentionAdapter(this);
		attention_list.setAdapter(attentionAdapter);
	}
	
	private void initTitle() {
		RelativeLayout left_btn = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView txt = (TextView) findViewById(R.id.title_txt);
		Button right_btn = (Button) findViewById(R.id.title_right_btn);
		
		txt.setText("家庭成员");
		right_btn.setVisibility(View.GONE);

		left_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AttentionList.this.finish();
			}
		});
		right_btn.setVisibility(View.GONE);
	}
	
	private void sendGetFamilyMember(){
		progressDialog.setMessage("正在获取关联成员信息,请稍后...！");
		progressDialog.show();
		new Thread(){
			@Override
			public void run() {
				try {
					// familyMember is written here off the main thread and read only in
					// upDateLayout, after message 1 arrives. Any exception is reported as message
					// 0 with its message text.
					familyMember = cssManager.getFamilyMember(deviceId);
					AttHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					error = e.getMessage();
					AttHandler.sendEmptyMessage(0);
				}
			}
			
		}.start();
	}
	
	final void upDateLayout(){
		attentionAdapter.setMemberList(familyMember);
		// Invalidating, rather than reporting a change, makes the list rebuild itself from the
		// adapter's new member set.
		attentionAdapter.notifyDataSetInvalidated();;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_attentionlist_layout);
		cssManager = CSSManager.getIntance(this);
		// Must run before sendGetFamilyMember, because that method's thread reads deviceId.
		readExtras();
		initHandler();
		initTitle();
		initLayout();
		sendGetFamilyMember();
	}

}
