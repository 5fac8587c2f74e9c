package com.dallatro.Util;

import android.content.Context;

import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Network.CSSManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncFromServer
{
	private Context mcontext;
	private ChildrenDeviceControl ChildrenInfoC;
	
		
	public SyncFromServer(Context mcontext)
	{
		super();
		this.mcontext = mcontext;
		ChildrenInfoC = new ChildrenDeviceControl(mcontext);		
	}
	
	private void saveToDb(String deviceId, String strJsonInfo, int chatMsgNum, int sysMsgNum)
	{
		JSONObject jsonObject;
		
		String bindCode = "";
		String childrenName = "";
		String headId = "";
		
		try 
		{
			jsonObject = new JSONObject(strJsonInfo);
			//绑定号
			bindCode = jsonObject.has("_bindCode") ? jsonObject.getString("_bindCode") : "";
			
			childrenName = jsonObject.has("_deviceName") ? jsonObject.getString("_deviceName") : "";
			
			headId = jsonObject.has("_headLocID") ? jsonObject.getString("_headLocID") : "";
		
			ChildrenDeviceInfo children = new ChildrenDeviceInfo();
			children.setDeviceCode(bindCode);
			children.setDeviceId(deviceId);
			children.setDeviceName(childrenName);
			children.setDeviceHeadId(headId);
			children.setDeviceChatMsgNum(chatMsgNum); 
			children.setDeviceSysMsgNum(sysMsgNum);
			
			ChildrenInfoC.add(children);	
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void deleteTable()
	{
		ChildrenInfoC.deleteAll();
	}
	
	public void syncFile(CSSManager manager) throws Exception
	{
		
		ArrayList<String> deviceList = manager.getDeviceList();
		
		List<ChildrenDeviceInfo> list = ChildrenInfoC.Query();
		
		if (list.size() == 0)
		{
			for (int i = 0; i < deviceList.size(); i++)
			{
				byte[] array = manager.upDateFileFormServer(deviceList.get(i), deviceList.get(i));
				
				String noReadNum = manager.getNoReadMsgNum(deviceList.get(i));
				
				String[] arrayMsgNum = noReadNum.split("_");
				
				int chatMsgNum = Integer.parseInt(arrayMsgNum[0]);
				int sysMsgNum = Integer.parseInt(arrayMsgNum[1]);
				
				String str=new String(array);
				
				saveToDb(deviceList.get(i), str, chatMsgNum, sysMsgNum);
				
			}
		}
	}
}
