/*
 * Shows the chat between the family and one child device, named by the "deviceId" extra of the
 * launching intent. Worker threads call CSSManager and then post a numbered code to msgHandler.
 * The handler then refreshes the adapter, the list and the progress dialog on the main thread.
 * Chat broadcasts for the same device come in as code 100 while the screen is resumed. Scrolling
 * to the top while idle requests the next page through the lastId cursor. Closing the screen
 * clears the unread count both locally and on the server.
 */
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Adapter.MsgInteractAdapter;
import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Control.MsgInteractControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Dbservice.Entity.MessageInfo;
import com.dallatro.Network.CSSManager;
import com.dallatro.Util.FamilyMember;
import com.dallatro.Util.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 消息互动
 * 
 */
public class MsgInteractionActivity extends DefaultActivity implements
		AbsListView.OnScrollListener {

	private Button sendmsg_btn;
	EditText msgcontent_edit;
	ListView msgInteract_list;
	ChildrenDeviceInfo childrenInfo;
	String deviceId = "";
	/**
	 * Cursor that the page request in flight started from. It stays "0" only for the first load,
	 * and handler code 2 uses that to decide whether to scroll to the bottom.
	 */
	String afterId = "0";
	/**
	 * Cursor for the next page request, replaced by the server's reply each time. The value "-1"
	 * stops further loading in onScrollStateChanged.
	 */
	String lastId = "0";
	String reviceMsg="";
	MsgInteractAdapter msgInteractAdapter;
	private ChildrenDeviceControl childrenInfoC;
	MsgInteractControl msgInteractC;
	CSSManager cssManager;
	FamilyMember familyMember;
	private String tokenMsg = "";
	/**
	 * Starts at 1 so that an idle scroll state cannot trigger a page request before onScroll has
	 * reported that row 0 is visible.
	 */
	private int lastVisibleIndex = 1;
	private ChatMsgReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_msginteract_layout);
		// The manager and the message store must exist before any worker thread runs. initHandler
		// and initLayout must run before sendGetMsgInteraction, because its thread posts to
		// msgHandler, and that handler uses the adapter and the list.
		cssManager = CSSManager.getIntance(this);
		msgInteractC = new MsgInteractControl(this);
		loadDevice();
		initTitle();
		initHandler();
		initLayout();
		sendGetMsgInteraction();
	}

	@Override
	public void finish() {
		// Uses the record found by loadDevice. The local unread chat count is zeroed and saved
		// before the server is asked to clear its "group_chat" count.
		childrenInfo.setDeviceChatMsgNum(0);
		childrenInfoC.updata(childrenInfo);
		sendClearMsgNum();
		super.finish();
	}

	private void loadDevice() {
		deviceId = getIntent().getStringExtra("deviceId");
		childrenInfoC = new ChildrenDeviceControl(this);
		// Linear scan of all stored devices. If several match, the last one wins. If none match,
		// childrenInfo stays null.
		List<ChildrenDeviceInfo> childList = childrenInfoC.Query();
		for (int i = 0; i < childList.size(); i++) {
			if (childList.get(i).getDeviceId().equals(deviceId)) {
				childrenInfo = childList.get(i);
			}
		}
	}

	private void initHandler() {
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Codes: 0 shows the error text of a failed worker, 1 follows a sent message, 2
				// follows a page load, and 100 carries a broadcast payload.
				switch (message.what) {
				case 0:
					Toast.makeText(
							MsgInteractionActivity.this, error,
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					msgcontent_edit.setText("");
					msgInteractAdapter.updataMsgList();
					msgInteractAdapter.notifyDataSetInvalidated();
					// Jumps to the last row so the message just sent is visible.
					msgInteract_list.setSelection(msgInteract_list.getCount() - 1);
					break;
				case 2:
					msgInteractAdapter.updataMsgList();
					msgInteractAdapter.notifyDataSetInvalidated();
					if(afterId.equals("0")){
						msgInteract_list.setSelection(msgInteract_list.getCount() - 1);	
					}
					break;
				case 100:
					reviceMsg = (String) message.obj;
					updata();
					break;
				}
				// Runs after every code, including 100, which never showed the dialog.
				progressDialog.dismiss();
				super.handleMessage(message);
			}
		};
	}

	private void initLayout() {
		msgcontent_edit = (EditText) findViewById(R.id.msgcontent_edit);
		sendmsg_btn = (Button) findViewById(R.id.sendmsg_btn);
		sendmsg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String msgContent = msgcontent_edit.getText().toString();
				// Only an exactly empty text is rejected; whitespace-only text is still sent.
				if (msgContent.equals("")) {
					Toast.makeText(MsgInteractionActivity.this, "消息不能为空!", Toast.LENGTH_LONG).show();
				} else {
					sendBabyInteration(msgContent);
				}
			}
		});
		msgInteract_list = (ListView) findViewById(R.id.msgInteract_list);
		msgInteract_list.setOnScrollListener(this);
		msgInteractAdapter = new MsgInteractAdapter(this,deviceId);
		msgInteract_list.setAdapter(msgInteractAdapter);
		msgInteract_list.setSelection(msgInteract_list.getCount() - 1);
		msgInteract_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				
			}
		});
		
		
	}

	private void initTitle() {
		RelativeLayout left = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		Button btnRight = (Button) findViewById(R.id.title_right_btn);
		titleTxt.setText("孩子互动");
		btnRight.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The server call happens before the local insert. If it throws, nothing is stored and code 0
	 * reports e.getMessage().
	 */
	final void sendBabyInteration(final String content) {
		progressDialog.setMessage("发送中！");
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					String nickname = "";
					// The sender's nickname comes from the family member map, keyed by the local
					// id. Until a page load has set familyMember, it stays empty.
					if(familyMember != null && familyMember.getMemberJSOList().has(familyMember.getLocalId())){
						nickname = familyMember.getMemberJSOList().get(familyMember.getLocalId()).toString();
					}
					cssManager.sendBabyInteraction(deviceId, nickname, content);
					MessageInfo m = new MessageInfo();
					m.setDeviceId(deviceId);
					m.setMsgContent(content);
					m.setNickName(nickname);
					// Type 0 with get type 0 marks this as an outgoing message from the family
					// side.
					m.setMsgType(0);
					m.setMsgGetType(0);
					m.setMsgTime(Util.getSaveNowTime());
					msgInteractC.add(m);
					msgHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					msgHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void sendClearMsgNum() {
		new Thread() {
			public void run() {
				try {
					// Failures are only printed, and this thread is not tied to the activity's
					// lifetime.
					cssManager.deleteMsgNum(deviceId, "group_chat");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler msgHandler;

	private void sendGetMsgInteraction() {
		progressDialog.setMessage("正在努力加载,请稍后...");
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					// Records the starting cursor before lastId is overwritten. For example, the
					// first call gives afterId "0", so code 2 scrolls to the bottom; later pages
					// keep the current scroll position.
					afterId = lastId;
					lastId = cssManager.getMsgInteractionList(deviceId, lastId, childrenInfo.getDeviceName());
					// The family member map is fetched again with every page.
					familyMember = cssManager.getFamilyMember(deviceId);
					msgHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					msgHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the first visible position is kept; onScrollStateChanged reads it.
		lastVisibleIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == 0) {
			// lastId must be numeric text, or parseInt throws here. When the server returns "-1",
			// the user sees the "no more messages" toast instead of a request.
			if (Integer.parseInt(lastId) != -1) {
				sendGetMsgInteraction(); // 获取指定设备消息
			} else {
				Toast.makeText(this, "没有更多的消息了！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Static class holding an explicit activity reference. It reads that activity's deviceId and
	 * handler when a broadcast arrives.
	 */
	public static class ChatMsgReceiver extends BroadcastReceiver{

		final MsgInteractionActivity activity;
		
		public ChatMsgReceiver(MsgInteractionActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other devices are ignored. The payload reaches the main thread
			// inside handler message 100.
			if(intent.getStringExtra("deviceId").equals(activity.deviceId)){
				activity.msgHandler.obtainMessage(100, intent.getStringExtra("chatmsg")).sendToTarget();
			}
		}
		
	}
	
	/**
	 * Parses reviceMsg, which needs the fields content, user and ctime, plus nickname for family
	 * senders, and stores it as a received message. If parsing fails, nothing is stored, but the
	 * list is still refreshed and scrolled.
	 */
	public void updata(){
		
		try {
			JSONObject jso = new JSONObject(reviceMsg);
			MessageInfo m = new MessageInfo();
			m.setDeviceId(deviceId);
			m.setMsgContent(jso.getString("content"));
			// A user of "0" is the child: the device name is used as the nickname and the type is
			// 1. Any other user is a family member with type 0. Both get a get type of 1.
			if(jso.getString("user").equals("0")){	//宝宝
				m.setNickName(childrenInfo.getDeviceName());
				m.setMsgType(1);
				m.setMsgGetType(1);
			}else{
				m.setNickName(jso.getString("nickname"));
				m.setMsgType(0);
				m.setMsgGetType(1);
			}
			m.setMsgTime(jso.getString("ctime"));
			msgInteractC.add(m);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msgInteractAdapter.updataMsgList();
		msgInteractAdapter.notifyDataSetInvalidated();
		msgInteract_list.setSelection(msgInteract_list.getCount() - 1);
	}
	

	@Override
	     protected void onPause() {
	       // Removes the receiver created in the matching onResume, so the two calls must stay
	       // paired.
	       unregisterReceiver(receiver);
	       super.onPause();
	}
	@Override
	protected void onResume() {
		// A fresh receiver is registered on each resume and removed in onPause. From API 33 it is
		// registered as not exported; below it asks senders for the app's signature permission.
		receiver = new ChatMsgReceiver(this);
	       IntentFilter filter = new IntentFilter("com.dallatro.chatmsg"); 
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	   registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	       } else {
	    	   registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	       }
		super.onResume();
	}
	
	
}
