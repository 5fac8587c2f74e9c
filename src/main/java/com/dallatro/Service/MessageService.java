package com.dallatro.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service
{
	String recordMsg = "";
	
	private String SOS_LOC_FLAG = "com.dallatro.sos";
	private String NORMAL_LOC_FLAG = "com.dallatro.nor";
	private String CHAT_MSG_FLAG = "com.dallatro.chatmsg";
	private String SYS_MSG_FLAG = "com.dallatro.sysmsg";
	
	Handler mHandler;
	
	private ChildrenDeviceControl ChildrenInfoC;
	
	private ServiceReceiver receiver;		//当前服务的广播接受者
	
	private ChildrenDeviceInfo getChildern(String deviceId)
	{
		List<ChildrenDeviceInfo> list = ChildrenInfoC.Query();
		ChildrenDeviceInfo children = null;
		for (int i = 0; i < list.size(); i++)
		{
			children = list.get(i).getDeviceId().equals(deviceId) ? list.get(i) : children;
		}
		return children;
	}
	
	private void initBroadcast()
	{
		receiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter("com.dallatro.msg");
		registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);	//注册广播
	}
	
	//用于接收网络传递来的数据
	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						System.out.println("收到推送++++++++++++++++++++++");
						recordMsg = (String) msg.obj;
						resolveData();
						break;

					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	final void resolveData()
	{
		 Intent mintent=new Intent();
		 mintent.setPackage(getPackageName());
		 if (recordMsg == null)
		 {
			 return;
		 }
		
		try
		{
			String mRecordMsg = new String(Base64.decode(recordMsg, Base64.NO_WRAP));
			
			JSONObject jsonObject = new JSONObject(mRecordMsg);
			
			String cmd = jsonObject.getString("cmd");
			
			String title = jsonObject.getString("title");
			
			String authToken = jsonObject.getString("token");
			
			String devId = jsonObject.getString("dev_id");
			
			String status = jsonObject.getString("status");
			
			String ctime = jsonObject.getString("ctime");
			
			System.out.println(status + ctime);
			
			String extras = jsonObject.getString("extras");
			
			mintent.putExtra("deviceId",devId);
			
			ChildrenDeviceInfo childrenDeviceInfo = getChildern(devId);
			
			if (childrenDeviceInfo != null)
			{
				if (cmd.equals("cmd_report"))
				{
					System.out.println(title);
					
				}else if (cmd.equals("dev/bind"))
				{
					//绑定
					System.out.println(title);
					
				}else if (cmd.equals("low_bat"))
				{
					//低电量
					System.out.println(title);
					
				}else if (cmd.equals("auto_loc"))
				{
					//自动定位
					System.out.println(title);
					
				}else if (cmd.equals("normal_loc"))
				{
					//实时定位
					System.out.println(title);
					
					childrenDeviceInfo.setDeviceSysMsgNum(childrenDeviceInfo.getDeviceSysMsgNum() + 1);
					ChildrenInfoC.updata(childrenDeviceInfo);		
					mintent.setAction(NORMAL_LOC_FLAG);
					mintent.putExtra("token", authToken);
					MessageService.this.sendBroadcast(mintent);
					
				}else if (cmd.equals("urgent_loc"))
				{
					//紧急定位
					System.out.println(title);
					
					childrenDeviceInfo.setDeviceSysMsgNum(childrenDeviceInfo.getDeviceSysMsgNum() + 1);
					ChildrenInfoC.updata(childrenDeviceInfo);		
					mintent.setAction(SOS_LOC_FLAG);
					mintent.putExtra("token", authToken);
					MessageService.this.sendBroadcast(mintent);
					
				}else if (cmd.equals("record_loc"))
				{
					//录音前定位
					System.out.println(title);
					
					
					
				}else if (cmd.equals("record"))
				{
					//远程录音
					System.out.println(title);
					
					childrenDeviceInfo.setDeviceSysMsgNum(childrenDeviceInfo.getDeviceSysMsgNum() + 1);
					ChildrenInfoC.updata(childrenDeviceInfo);
					
					mintent.setAction(SYS_MSG_FLAG);
					MessageService.this.sendBroadcast(mintent);
					
				}else if (cmd.equals("hello_record"))
				{
					//交互录音
					System.out.println(title);
					
					childrenDeviceInfo.setDeviceChatMsgNum(childrenDeviceInfo.getDeviceChatMsgNum() + 1);
					ChildrenInfoC.updata(childrenDeviceInfo);
					
					mintent.setAction(CHAT_MSG_FLAG);
					mintent.putExtra("chatmsg", extras);					
					
					MessageService.this.sendBroadcast(mintent);
					
				}else if (cmd.equals("sos_record"))
				{
					//SOS紧急录音
					System.out.println(title);
					
					childrenDeviceInfo.setDeviceSysMsgNum(childrenDeviceInfo.getDeviceSysMsgNum() + 1);
					ChildrenInfoC.updata(childrenDeviceInfo);
					mintent.setAction(SYS_MSG_FLAG);
					MessageService.this.sendBroadcast(mintent);
					
				}else if (cmd.equals("unk_loc_move"))
				{
					//未知地点移动
					System.out.println(title);
					
					
					
				}else if (cmd.equals("unk_loc_stay"))
				{
					//未知地点停留
					System.out.println(title);
					
					
					
				}else if (cmd.equals("arrive"))
				{
					//到达安全区
					System.out.println(title);
				}else if (cmd.equals("group_chat"))
				{
					//群聊消息
					childrenDeviceInfo.setDeviceChatMsgNum(childrenDeviceInfo.getDeviceChatMsgNum() + 1);
					ChildrenInfoC.updata(childrenDeviceInfo);					
					mintent.setAction(CHAT_MSG_FLAG);
					mintent.putExtra("chatmsg", extras);
					MessageService.this.sendBroadcast(mintent);
					
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		ChildrenInfoC = new ChildrenDeviceControl(this);
		initBroadcast();
		initHandler();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	public class ServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			mHandler.obtainMessage(1, intent.getStringExtra("msg")).sendToTarget();
		}
	}
}
