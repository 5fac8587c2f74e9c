package com.dallatro.childrenhelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Adapter.MsgAdapter;
import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Network.CSSManager;
import com.dallatro.Util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心
 *
 */
public class MessageActivity extends DefaultActivity implements AbsListView.OnScrollListener{
	private ChildrenDeviceControl childrenInfoC;
	private ChildrenDeviceInfo childrenInfo;
	String deviceId = "";
	private ListView msg_list;
	MsgAdapter	msgAdapter;
	private int lastVisibleIndex;
	CSSManager cssManager;
	private SysMsgReceiver receiver;
	String deviceMsg = "";
	
	@Override
	public void finish() {
		// Leaving by any route, whether the back button or opening an item, zeroes the stored
		// system-message count and asks the server to clear "safe_alert" as well.
		childrenInfo.setDeviceSysMsgNum(0);
		childrenInfoC.updata(childrenInfo);
		sendClearMsgNum();
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_message_layout);
		cssManager = CSSManager.getIntance(this);
		// Order matters: the device record is looked up before initLayout reads its head id, and
		// the handler exists before updata posts to it.
		loadDevice();
		initHanlder();
		initTitle();
		initLayout();
		updata();
	}
	
	@Override
	protected void onDestroy() {
		msgAdapter.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A fresh receiver is registered on each resume and unregistered in onPause, so reloads
		// only happen while this screen is in front.
		receiver = new SysMsgReceiver(this);
	       IntentFilter filter = new IntentFilter("com.dallatro.sysmsg"); 
	       // The RECEIVER_NOT_EXPORTED form exists from API 33 and limits delivery to this app's
	       // own broadcasts; below it the app's signature permission does.
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	   registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	       } else {
	    	   registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	       }
		super.onResume();
	}

	private void initLayout(){
		msg_list = (ListView) findViewById(R.id.msg_list);
		msgAdapter = new MsgAdapter(this,childrenInfo.getDeviceHeadId());
		msg_list.setAdapter(msgAdapter);
		msg_list.setOnScrollListener(this);
		msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				HashMap<String, String> map = (HashMap<String, String>) msgAdapter.getItem(position);
				// Only type 0 messages return their token to the caller and close the screen.
				// Tapping any other type does nothing.
				int msgType = Util.getMsgTtpe(map.get("cmd"));
				if(msgType == 0){
					Intent i = new Intent();
					i.putExtra("token", map.get("token"));
					setResult(RESULT_OK,i);
					finish();
				}
			}
		});
	}
	
	
	private void loadDevice(){
		deviceId = getIntent().getStringExtra("deviceId");
		childrenInfoC = new ChildrenDeviceControl(this);
		List<ChildrenDeviceInfo> childList = childrenInfoC.Query();
		for(int i=0;i<childList.size();i++){
			if(childList.get(i).getDeviceId().equals(deviceId)){
				childrenInfo = childList.get(i);
			}
		}
	}
	public static class SysMsgReceiver extends BroadcastReceiver {
		
		final MessageActivity activity;
		
		public SysMsgReceiver(MessageActivity activit) {
			this.activity = activit;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloading goes through the handler created in onCreate, so updata runs on the main
			// thread.
			activity.MsgHandler.sendEmptyMessage(100);
		}
	}
	
	
	private void initTitle(){
		RelativeLayout left = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		Button btnRight = (Button) findViewById(R.id.title_right_btn);
		titleTxt.setText("消息");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRight.setText("刷新");
		btnRight.setBackgroundColor(0xFF60cdf6);
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				msgAdapter.msgList.clear();
				snedGetDeviceMsg("0");
			}
		});
	
	}
	
	private void sendClearMsgNum(){
		new Thread(){
			public void run(){
				try {
					cssManager.deleteMsgNum(deviceId, "safe_alert");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	final void snedGetDeviceMsg(final String lastId){
		progressDialog.setMessage("获取消息中...");
		progressDialog.show();
		Thread thread = new Thread(){
			public void run() {
				try {
					// The result reaches the main thread through the deviceMsg field. What 1 loads
					// it into the adapter, and what 0 shows the error text.
					deviceMsg = cssManager.getDeviceMessage(deviceId, lastId);
					MsgHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					error = e.getMessage();
					MsgHandler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}
	
	
	final void updata() {
		ArrayList<HashMap<String, String>> ar = new ArrayList<HashMap<String,String>>();
		// Starts from an empty list and requests from id "0", the first page.
		msgAdapter.setMsgList(ar);
		snedGetDeviceMsg("0");
	}
	
	
	
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// lastVisibleIndex equals the count only when the last row is on screen, e.g. first 5 plus
		// 5 visible gives 10 of 10. Lists under 10 rows never ask for another page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == msgAdapter.getCount() && msgAdapter.getCount()>=10) {
			// A last id of "-1" means the server has no older messages. Any non-numeric id makes
			// parseInt throw here.
			if (Integer.parseInt(msgAdapter.getLastId()) != -1) {
				snedGetDeviceMsg(msgAdapter.getLastId());	//获取指定设备消息
			} else {
				Toast.makeText(this, "没有更多的消息了！", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount ;

	}
	
	Handler MsgHandler;
	private void initHanlder() {
		MsgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(MessageActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				case 1:
					msgAdapter.setData(deviceMsg);
					msgAdapter.notifyDataSetChanged();
					break;
				case 100:
					updata();
					break;
				}
				// The progress dialog is dismissed for every message type, success or failure.
				progressDialog.dismiss();
				super.handleMessage(msg);
			}
		};
	}
	
}
