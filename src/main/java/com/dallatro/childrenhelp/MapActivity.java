package com.dallatro.childrenhelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Network.CSSManager;
import com.dallatro.Util.GpsInfo;

import java.util.ArrayList;

/**
 * The watch's last position of the day, with the way to its messages, the family chat, the
 * family members and the device's commands. The map is a plain placeholder view: the position
 * is written under it. A position the watch reports while the page is open (the pushes
 * com.dallatro.nor and com.dallatro.sos of MessageService) is loaded at once.
 */
public class MapActivity extends DefaultActivity {

	private static final int INFO_CODE = 1;
	private static final int MESSAGE_CODE = 2;
	String deviceId;
	String deviceCode;
	CSSManager cssManager;
	GpsInfo lastGps;
	TextView map_txt;
	Handler mapHandler;
	private final BroadcastReceiver locReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (deviceId.equals(intent.getStringExtra("deviceId"))) {
				sendGetLocation();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_map_layout);
		deviceId = getIntent().getStringExtra("deviceId");
		deviceCode = getIntent().getStringExtra("deviceCode");
		cssManager = CSSManager.getIntance(this);
		map_txt = (TextView) findViewById(R.id.map_txt);
		((TextView) findViewById(R.id.title_txt)).setText("宝贝位置");
		((Button) findViewById(R.id.title_right_btn)).setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.title_left_btn)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mapHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Toast.makeText(MapActivity.this, error, Toast.LENGTH_LONG).show();
				} else if (lastGps == null) {
					map_txt.setText("暂无位置");
				} else {
					map_txt.setText(lastGps.getAddr() + "\n" + lastGps.getLat() + "," + lastGps.getLot()
							+ "\n" + lastGps.getTime() + " 电量" + lastGps.getBattery() + "%");
				}
			}
		};
		open(R.id.map_info_btn, DeviceInfoActivity.class, INFO_CODE);
		open(R.id.map_msg_btn, MessageActivity.class, MESSAGE_CODE);
		open(R.id.map_chat_btn, MsgInteractionActivity.class, 0);
		open(R.id.map_user_btn, UserActivity.class, 0);
		sendGetLocation();
	}

	private void open(int buttonId, final Class<?> screen, final int requestCode) {
		findViewById(buttonId).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MapActivity.this, screen);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("deviceCode", deviceCode);
				if (lastGps != null) {
					intent.putExtra("power", String.valueOf(lastGps.getBattery()));
					intent.putExtra("addar", lastGps.getAddr());
				}
				if (requestCode == 0) {
					startActivity(intent);
				} else {
					startActivityForResult(intent, requestCode);
				}
			}
		});
	}

	final void sendGetLocation() {
		new Thread() {
			public void run() {
				try {
					long now = System.currentTimeMillis() / 1000;
					ArrayList<GpsInfo> list = cssManager.getDeviceLocInfo(deviceId, String.valueOf(now - 86400), String.valueOf(now + 60));
					lastGps = list.isEmpty() ? null : list.get(list.size() - 1);
					mapHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					error = e.getMessage();
					mapHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.dallatro.nor");
		filter.addAction("com.dallatro.sos");
		registerReceiver(locReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(locReceiver);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The device was unbound: it has no map any more.
		if (requestCode == INFO_CODE && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == MESSAGE_CODE && resultCode == RESULT_OK) {
			sendGetLocation();
		}
	}
}
