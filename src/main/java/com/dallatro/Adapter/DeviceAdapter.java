/*
 * Lists the child devices stored through ChildrenDeviceControl plus a trailing "add device" entry,
 * each row showing a name, an unread-message badge and a circular avatar. The constructor loads
 * the data straight away through updateData, which can be called again to reload. The trailing
 * entry is marked only by its empty device ID, which getView checks to draw the add-device icon
 * instead of an avatar.
 */
package com.dallatro.Adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Util.Util;
import com.dallatro.childrenhelp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：设备适配器
 */
public class DeviceAdapter extends BaseAdapter {
	public static class HodlerView{
		public TextView device_name;
		public TextView newMsgNum_txt;	//设备未读消息
		public ImageView device_img;	//设备头像 
	}
	private Context mcontext;
	private LayoutInflater mInflater;
	private ChildrenDeviceControl childrenInfoC;
	private List<ChildrenDeviceInfo> childrenInfoList = new ArrayList<ChildrenDeviceInfo>();
	/**
	 * Supplies the package name that getView uses to resolve avatar drawables by name.
	 */
	private ApplicationInfo appInfo = null;
	
	public DeviceAdapter(Context mcontext) {
		this.mcontext = mcontext;
		childrenInfoC = new ChildrenDeviceControl(mcontext);
		mInflater = (LayoutInflater) this.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		appInfo = this.mcontext.getApplicationInfo();  
		updateData();
	}
	@Override
	public int getCount() {
		return childrenInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return childrenInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView holderView = new HodlerView();
		convertView=mInflater.inflate(R.layout.tzmh_deviceitem_layout, null);
		
		holderView.device_name = (TextView)convertView.findViewById(R.id.device_name);
		holderView.device_img = (ImageView)convertView.findViewById(R.id.device_img);
		holderView.newMsgNum_txt = (TextView)convertView.findViewById(R.id.newMsgNum_txt);
		
		ChildrenDeviceInfo info = childrenInfoList.get(position);
		
		holderView.device_name.setText(info.getDeviceName());
		
		// The badge counts chat and system messages together: 2 chat plus 3 system shows 5, and a
		// sum of 0 hides the badge.
		int newNum = info.getDeviceChatMsgNum()+info.getDeviceSysMsgNum();
		if(newNum == 0)
			holderView.newMsgNum_txt.setVisibility(View.GONE);
		else
			holderView.newMsgNum_txt.setText( newNum + "");
		
		// An empty device ID marks the add-device entry built in updateData. Otherwise a non-empty
		// head ID is taken as a drawable name in this app's package, and an empty one falls back
		// to the first boy avatar.
		if(info.getDeviceId().equals(""))
			holderView.device_img.setImageBitmap(Util.createCircleImage(mcontext, R.drawable.tzmh_add_device_icon));
		else if(!info.getDeviceHeadId().equals("")){
			int image = mcontext.getResources().getIdentifier(info.getDeviceHeadId(), "drawable", appInfo.packageName);
			holderView.device_img.setImageBitmap(Util.createCircleImage(mcontext, image));
		}else{
			holderView.device_img.setImageBitmap(Util.createCircleImage(mcontext, R.drawable.boyhead1_bg));
		}
		
		return convertView;
	}
	/**
	 * Clears the current list, then replaces it with the query result and appends the add-device
	 * entry. If Query returns null, the list stays empty and no add-device entry is added, so
	 * getCount returns 0.
	 */
	public void updateData(){
		childrenInfoList.clear();
		if(childrenInfoC.Query() != null) {
			childrenInfoList = childrenInfoC.Query();
		ChildrenDeviceInfo cdinfo = new ChildrenDeviceInfo();
		cdinfo.setDeviceId("");
		cdinfo.setDeviceCode("");
		cdinfo.setDeviceName("添加设备");
		cdinfo.setDeviceRelationName("");
		childrenInfoList.add(cdinfo);
		}
	}

}
