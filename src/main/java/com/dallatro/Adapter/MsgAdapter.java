/*
 * Shows a device's message history as rows with a shared avatar, a type title, text and time, and
 * plays voice-recording messages when their icon is tapped. setData parses one server page,
 * appends its items to msgList and keeps last_id for the next request. A tap on a recording icon
 * either uses a cached file named by the message token or fetches the audio on a background thread
 * through CSSManager. Both paths end in message 1 to msgAdapterHandler, which starts or stops the
 * shared MediaPlayer. The fields audioPath, error, vi, anim and canStart are shared by the click
 * listener, the fetch thread and the handler.
 */
package com.dallatro.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Network.CSSManager;
import com.dallatro.Util.Util;
import com.dallatro.childrenhelp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAdapter extends BaseAdapter{
	public static class HodlerView{
		public ImageView head_msg_img;
		public TextView head_msg_txt;
		public ImageView msg_content_title_img;
		public TextView msg_content_title_txt;
		public ImageView msg_content_img;
		public TextView msg_content_txt;
		public ImageView msg_content_time_img;
		public TextView msg_content_time_txt;
	}
	Context mcontext;
	private LayoutInflater mInflater;
	private ApplicationInfo appInfo = null;
	private String lastId = "";
	private String headImgId = "";
	public ArrayList<HashMap<String,String>> msgList = new ArrayList<HashMap<String,String>>();
	
	CSSManager cssManager;
	
	
	public MsgAdapter(Context mcontext,String headImgId) {
		this.mcontext = mcontext;
		this.headImgId = headImgId;
		appInfo = this.mcontext.getApplicationInfo();
		
		player = new MediaPlayer();
		msgProgressDialog = new ProgressDialog(this.mcontext);
		// When playback ends by itself, the player is stopped and reset so that a later
		// setDataSource is accepted. The icon animation is halted, and canStart is set back so the
		// next tap starts playback again.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("播放完成");
				try {
					player.stop();
					player.reset();
					anim.stop();
					anim.start();
					anim.stop();
					canStart = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cssManager = CSSManager.getIntance(this.mcontext);
		initHandler();
		mInflater = (LayoutInflater) this.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 录音处理
	 */
	//1 表示录音类型的命令,点击播放录音文件
	ProgressDialog msgProgressDialog;
	View vi;		//图标视图
	AnimationDrawable anim = null;
	String error;
	String audioPath = "";
	boolean canStart = true;
	/**
	 * Shows the progress dialog, then downloads on a new thread. The result path or the exception
	 * message is left in a field, and the handler is signalled with 1 on success or 0 on failure;
	 * it dismisses the dialog in both cases.
	 */
	final void snedGetRecord(final String deviceId, final String token){
		msgProgressDialog.setMessage("获取录音中!");
		msgProgressDialog.show();
		
		new Thread() {
			@Override
			public void run() {
				try {
					audioPath = cssManager.getAudioRes(deviceId, token);
					msgAdapterHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					msgAdapterHandler.sendEmptyMessage(0);  //发送获取录音失败
				}
			}

		}.start();
	}

	Handler msgAdapterHandler;
	private void initHandler() {
		// The Handler is built without a Looper argument, so it handles messages on the thread
		// that created the adapter, including those sent from the fetch thread.
		msgAdapterHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(mcontext, error, Toast.LENGTH_LONG).show();
					break;
				case 1:	//播放录音文件
					// An empty path skips playback. canStart toggles: the first message after a
					// stop sets the file and starts playback and the icon animation, and the next
					// one stops and resets instead, so a second tap on a playing message stops it.
					if(!audioPath.equals("")){
						try {
							if (canStart) {
								canStart = false;
								player.setDataSource(audioPath);
								player.prepare();
								player.start();
								
								// The animation is the background of the icon tapped last, which
								// the click listener stores in vi.
								Drawable drawable = vi.getBackground();
								anim = (AnimationDrawable) drawable;
								anim.stop();
								anim.start();
							} else {
								player.stop();
								player.reset();
								anim.stop();
								anim.start();
								anim.stop();
								canStart = true;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							player.reset();
							canStart = true;
						} catch (IOException e) {
							e.printStackTrace();
							player.reset();
							canStart = true;
						}
					}
					break;
				default:
					break;
				}
				// The dialog is dismissed for every message, including cached-file plays where it
				// was never shown.
				msgProgressDialog.dismiss();
				super.handleMessage(msg);
			};
		};
	}
	MediaPlayer player;
	
	//销毁播放的media player
	public void destroy(){
		// Frees the MediaPlayer. After this the player cannot be used for playback, so call it
		// only when the list is finished with.
		player.release();
	}
	
	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		final HodlerView holderView = new HodlerView();
		convertView = mInflater.inflate(R.layout.tzmh_msg_list_item, null);
		
		holderView.head_msg_img = (ImageView) convertView.findViewById(R.id.head_msg_img);
		holderView.head_msg_txt = (TextView) convertView.findViewById(R.id.head_msg_txt);
		
		holderView.msg_content_title_img = (ImageView) convertView.findViewById(R.id.msg_content_title_img);
		holderView.msg_content_title_txt = (TextView) convertView.findViewById(R.id.msg_content_title_txt);
		holderView.msg_content_img = (ImageView) convertView.findViewById(R.id.msg_content_img);
		holderView.msg_content_txt = (TextView) convertView.findViewById(R.id.msg_content_txt);
		
		holderView.msg_content_time_img = (ImageView) convertView.findViewById(R.id.msg_content_time_img);
		holderView.msg_content_time_txt = (TextView) convertView.findViewById(R.id.msg_content_time_txt);
		
		convertView.setTag(holderView);
		
		int headId;
		// An empty headImgId uses the first boy avatar; otherwise the string is resolved as a
		// drawable name in this package. Every row gets the same avatar.
		if(headImgId.equals("")){
			headId = R.drawable.boyhead1_bg;
		}else{
			headId = mcontext.getResources().getIdentifier(headImgId ,"drawable", appInfo.packageName);  
		}
		holderView.head_msg_img.setBackgroundResource(headId);  

		if(msgList.size() != 0){
			final HashMap<String, String> map = msgList.get(position);
			holderView.msg_content_title_txt.setText(Util.getTitleType(map.get("cmd")));  //得到消息类型
			holderView.msg_content_txt.setText(map.get("title"));
			holderView.msg_content_time_txt.setText(map.get("ctime"));
			// Only messages whose cmd maps to type 1 keep the title icon and get a tap listener;
			// all other types hide it.
			if(Util.getMsgTtpe(map.get("cmd")) != 1)  //不是播放录音命令，不显示图标
				holderView.msg_content_title_img.setVisibility(View.GONE);
			else
				//是播放录音命令,点击token进行播放
				holderView.msg_content_title_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vi = v;
						// A message with an empty token has nothing to play. Otherwise the token
						// is the file name in the audio directory: an existing file plays at once
						// through message 1, and a missing one is fetched first.
						if(!map.get("token").equals("")){
							File audioFile = new File(Util.getAudioDirPath(),map.get("token"));
							if(!audioFile.exists()){
								snedGetRecord(map.get("dev_id"), map.get("token"));
							}else{
								audioPath = audioFile.getPath();
								msgAdapterHandler.sendEmptyMessage(1);
							}
							
						}
						
					}
				});  
		}
		
		return convertView;
	}
	/**
	 * Replaces the list reference, so later setData calls append to the list passed in here.
	 */
	public void setMsgList(ArrayList<HashMap<String,String>> list){
		this.msgList = list;
	}
	/**
	 * Expects an object whose data field holds an object with items and last_id; data is read as a
	 * string and parsed again. Items are appended without clearing, so successive pages add up. On
	 * a JSONException parsing stops, but items added before it stay in msgList, and lastId keeps
	 * its last value if last_id was not reached.
	 */
	public void setData(String data){
		try {
			JSONObject result = new JSONObject(data);
			data = result.getString("data");
			JSONObject jsonObj = new JSONObject(data);
			String listMsg = jsonObj.getString("items");
			lastId = jsonObj.getString("last_id");
			
			JSONArray array = new JSONArray(listMsg);
			for (int i = 0; i < array.length(); i++) {
				JSONObject t = array.getJSONObject(i);
				
				HashMap<String, String> tmap = new HashMap<String, String>();
				tmap.put("dev_id", t.getString("dev_id"));
				tmap.put("title", t.getString("title"));
				tmap.put("cmd", t.getString("cmd"));
				tmap.put("token", t.getString("token"));
				tmap.put("ctime", t.getString("ctime"));
				msgList.add(tmap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public ArrayList<HashMap<String, String>> getMsgList() {
		return msgList;
	}
	public String getLastId(){
		return lastId;
	}

}
