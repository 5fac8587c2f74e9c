/*
 * Backs a chat-style list of messages for one device: the rows come from the local message table,
 * kept only when their device id matches the one given to the constructor. Each row is inflated
 * fresh, as a right-side text item, a left-side audio item or a left-side text item. Tapping an
 * audio item plays the cached file, or first fetches it on a worker thread through cssManager.
 * Both paths post to msgAdapterHandler, which toggles one shared MediaPlayer and the tapped view's
 * background animation. The fields audioPath, vi, error and canStart carry state between the
 * click, the worker thread and the handler.
 */
package com.dallatro.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Dbservice.Control.MsgInteractControl;
import com.dallatro.Dbservice.Entity.MessageInfo;
import com.dallatro.Network.CSSManager;
import com.dallatro.Util.Util;
import com.dallatro.childrenhelp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MsgInteractAdapter extends BaseAdapter{

	Context mcontext;
	private LayoutInflater mInflater;
	private MsgInteractControl msgInteractC;
	private String deviceId = "";//设备ID
	private List<MessageInfo> msgLsit = new ArrayList<MessageInfo>();;
	Handler msgAdapterHandler;
	AnimationDrawable anim=null;
	MediaPlayer player;
	String audioPath = "";
	/**
	 * Written by the worker thread just before it posts message 0, then shown as a toast by the
	 * handler.
	 */
	String error;
	/**
	 * True while the player is idle; a tap while it is false stops the clip that is playing
	 * instead of starting a new one.
	 */
	boolean canStart = true;
	/**
	 * Last tapped audio image; the handler casts its background to AnimationDrawable, so that
	 * background must be one.
	 */
	View vi;
	ProgressDialog  msgProgressDialog ;
	CSSManager cssManager;
	public MsgInteractAdapter(Context context , String deviceId) {
		this.mcontext = context;
		// One player serves every row, so only one clip plays at a time; destroy() releases it.
		this.player = new MediaPlayer();
		msgProgressDialog = new ProgressDialog(mcontext);
		this.deviceId = deviceId;
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		msgInteractC = new MsgInteractControl(mcontext);
		// Resetting on completion returns the player to the idle state, so the next setDataSource
		// call is valid, and re-arms canStart.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				System.out.println("播放完成");
				try {
					player.stop();
					player.reset();
					anim.stop();
					anim.start();
					anim.stop();
					canStart= true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cssManager = CSSManager.getIntance(mcontext);
		// The no-argument Handler binds to the constructing thread's Looper, so the adapter must
		// be built on the UI thread; it is created before the list loads so clicks always have a
		// handler.
		initHandler();
		updataMsgList();
	}
	
	private void initHandler() {
		msgAdapterHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Message 1 means audioPath now names a playable local file.
				case 1:
					if(!audioPath.equals("")){
						try {
							if(canStart){
								canStart = false;
								// setDataSource only works on an idle player, which is why every
								// stop and error path calls reset().
								player.setDataSource(audioPath);
								player.prepare();
								player.start();
								Drawable d = vi.getBackground();
								anim = (AnimationDrawable)d;
								anim.stop();
								anim.start();
							}else{
								player.stop();
								player.reset();
								anim.stop();
								anim.start();
								anim.stop();
								canStart= true;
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
				case 0:
					Toast.makeText(mcontext, error, Toast.LENGTH_LONG).show();
					
					break;

				default:
					break;
				}
				// Runs for every message, so the progress dialog shown by snedGetRecord closes
				// whether the fetch succeeded or failed.
				msgProgressDialog.dismiss();
				
				super.handleMessage(msg);
			}
		};
	}

	public int getCount() {
		return msgLsit.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Call when the owning screen goes away; after this the shared player cannot be used for
	 * playback.
	 */
	public void destroy() {
		player.release();
	}
    /**
     * Shows a progress dialog, then fetches the recording off the UI thread; success stores the
     * path and posts 1, failure stores the message and posts 0.
     */
    final void snedGetRecord(final String deviceId,final String uuid) {
		
    	msgProgressDialog.setMessage("获取录音中!");
    	msgProgressDialog.show();
		new Thread() {
			public void run() {
				try {
					audioPath = cssManager.getAudioRes(deviceId,uuid);
					msgAdapterHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					msgAdapterHandler.sendEmptyMessage(0);
				}
			}
		}.start();

	}
	/**
	 * convertView is never reused: a new row is inflated on each call and the holder is not stored
	 * on the view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final HodlerView hodlerView = new HodlerView(this);
		View marketItem;
		if(msgLsit.size() != 0){
			final MessageInfo message = msgLsit.get(position);
			// Get-type 0 uses the right-side layout, with text only; every other value uses the
			// left-side layouts.
			if(message.getMsgGetType() ==0){//右边
				convertView = mInflater.inflate(R.layout.tzmh_msginteract_list_rightitem, null);
				marketItem = convertView;
				hodlerView.msgTime_txt = (TextView) marketItem.findViewById(R.id.msgTime_txt);
				hodlerView.msgInteract_txt = (TextView) marketItem.findViewById(R.id.msgInteract_txt);
				hodlerView.msgHead_txt = (TextView) marketItem.findViewById(R.id.msgHead_txt);
				hodlerView.msgTime_txt.setText(message.getMsgTime());
				hodlerView.msgInteract_txt.setText(message.getMsgContent());
				hodlerView.msgHead_txt.setText(message.getNickName());
			}else{//左边
				//判断内容类型
				if(message.getMsgType()==1){//语音
					// Message type 1 is audio: instead of showing content text, the row's image
					// starts playback.
					convertView = mInflater.inflate(R.layout.tzmh_msginteract_list_left_audio_item, null);
					marketItem = convertView;
					hodlerView.msgTime_txt = (TextView) marketItem.findViewById(R.id.msgTime_txt);
					hodlerView.msgInteract_img = (ImageView) marketItem.findViewById(R.id.msgInteract_img);
					hodlerView.msgHead_txt = (TextView) marketItem.findViewById(R.id.msgHead_txt);
					hodlerView.msgHead_txt.setText(message.getNickName());
					hodlerView.msgTime_txt.setText(message.getMsgTime());
					hodlerView.msgInteract_img.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// Stored before any branch so the handler animates the row that was
							// tapped.
							vi = v;
							// An empty content string means there is nothing to play, so the tap
							// does nothing.
							if(!message.getMsgContent().equals("")){
								
								// The content string serves both as the cache file name under the
								// audio directory and as the uuid sent to the server.
								File file = new File(Util.getAudioDirPath(), message.getMsgContent()); 
								
								if(!file.exists()){
									snedGetRecord(message.getDeviceId(),message.getMsgContent());
							}else{
								audioPath = file.getPath();
								msgAdapterHandler.sendEmptyMessage(1);
							}
                            }
						}
					});
				}else{//文字
					convertView = mInflater.inflate(R.layout.tzmh_msginteract_list_left_txt_item, null);
					marketItem = convertView;
					hodlerView.msgTime_txt = (TextView) marketItem.findViewById(R.id.msgTime_txt);
					hodlerView.msgInteract_txt = (TextView) marketItem.findViewById(R.id.msgInteract_txt);
					hodlerView.msgHead_txt = (TextView) marketItem.findViewById(R.id.msgHead_txt);
					hodlerView.msgTime_txt.setText(message.getMsgTime());
					hodlerView.msgInteract_txt.setText(message.getMsgContent());
					hodlerView.msgHead_txt.setText(message.getNickName());
				}
		  
			}
		}
		
		
		return convertView;
	}
	/**
	 * Clears the list before refilling it, so repeated calls do not duplicate rows; callers still
	 * need notifyDataSetChanged() to refresh the view.
	 */
	public void updataMsgList(){
		List<MessageInfo>_m = msgInteractC.Query();
		msgLsit.clear();
        if(!_m.isEmpty()){
        	for(int i=0;i<_m.size();i++){
                if(_m.get(i).getDeviceId().equals(deviceId)){
                	msgLsit.add(_m.get(i));
                }
            }
        }
	}
	/**
	 * Holds the views of one row while getView fills them.
	 */
	public class HodlerView {
		final MsgInteractAdapter adapter;

		public HodlerView(MsgInteractAdapter adapter) {
			this.adapter = adapter;
		}

		private ImageView    head_img;
		ImageView    msgInteract_img;
		TextView  msgTime_txt , msgInteract_txt,msgHead_txt;

	}
}
