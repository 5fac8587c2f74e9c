/*
 * Lists the safe zones of one device, fetched from the server, and lets the user add, open or
 * delete them. Each time the screen resumes, a background thread reloads the list into
 * sadeZoneList and posts message 1. Deleting sends a delete request, reloads the list and posts 2.
 * Any failure stores the exception text in error and posts 0. safeHandler runs on the main thread,
 * hands the new list to the adapter and closes the progress dialog. Add and item click both open
 * AddSafeZoneActivity with the device id and code, using type 0 for a new zone and type 2 plus the
 * zone's fields for an existing one.
 */
package com.dallatro.childrenhelp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Adapter.SafeZoneAdapter;
import com.dallatro.Network.CSSManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 安全区列表界面
 */
public class SafeZoneActivity extends DefaultActivity {

	private Button addSafeZone_btn;
	private ListView safeZone_list;
	
	SafeZoneAdapter safeZoneAdapter;
	
	/**
	 * Replaced wholesale by the worker threads and handed to the adapter only in the handler,
	 * after the matching message.
	 */
	ArrayList<HashMap<String, String>> sadeZoneList;
	
	Handler safeHandler;
	
	String deviceId = "";
	
	String deviceCode = "";
	
	CSSManager cssManager;
	
	/**
	 * Copies nine zone fields into a Bundle for the edit screen; if a key is absent from the map,
	 * get returns null and toString throws NullPointerException.
	 */
	final Bundle getBundle(HashMap<String, String> hashMap) {
		Bundle bundle = new Bundle();
		
		bundle.putString("id", hashMap.get("id").toString());
		bundle.putString("addr", hashMap.get("addr").toString());
		bundle.putString("alias", hashMap.get("alias").toString());
		bundle.putString("latitude", hashMap.get("latitude").toString());
		bundle.putString("longitude", hashMap.get("longitude").toString());
		bundle.putString("in_ts", hashMap.get("in_ts").toString());
		bundle.putString("out_ts", hashMap.get("out_ts").toString());
		bundle.putString("days", hashMap.get("days").toString());
		bundle.putString("radius", hashMap.get("radius").toString());
	
		return bundle;
	}

	private void readExtras() {
		Intent intent = this.getIntent();
		deviceId = intent.getStringExtra("deviceId");
		deviceCode = intent.getStringExtra("deviceCode");
	}
	
	private void initHandler() {
		safeHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// 1 means the list was loaded, 2 means a zone was deleted and the list reloaded,
				// and 0 means a failure whose text is in error.
				switch (msg.what) {
				case 1:
					safeZoneAdapter.setSadeZoneList(sadeZoneList);
					// Invalidating makes the list view rebuild its rows from the new data.
					safeZoneAdapter.notifyDataSetInvalidated();
					break;
				case 2:
					Toast.makeText(SafeZoneActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
					safeZoneAdapter.setSadeZoneList(sadeZoneList);
					safeZoneAdapter.notifyDataSetInvalidated();
					break;
				case 0:
					Toast.makeText(SafeZoneActivity.this, error, Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
				// Dismissed for every message, including unknown ones.
				progressDialog.dismiss();
				super.handleMessage(msg);
			}
			
		};
	}
	
	private void initLayout() {
		addSafeZone_btn = (Button)findViewById(R.id.addSafeZone_btn);
		addSafeZone_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SafeZoneActivity.this, AddSafeZoneActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("deviceCode", deviceCode);
				// type 0 opens the editor for a new zone, with no zone fields attached.
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			
		});
		
		safeZone_list = (ListView)findViewById(R.id.safeZone_list);
		
		safeZoneAdapter = new SafeZoneAdapter(this);
		
		safeZone_list.setAdapter(safeZoneAdapter);
		
		safeZone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				HashMap<String, String> hashMap =(HashMap<String, String>)safeZoneAdapter.getItem(position);
				
				Intent intent = new Intent(SafeZoneActivity.this, AddSafeZoneActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("deviceCode", deviceCode);
				// type 2 opens the editor for this zone, with its fields added by getBundle.
				intent.putExtra("type", 2);
				intent.putExtras(getBundle(hashMap));
				startActivity(intent);
			}
			
		});
		
		safeZone_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				HashMap<String, String> hashMap =(HashMap<String, String>)safeZoneAdapter.getItem(position);
				// The id selects the zone to delete; the alias is only shown in the confirmation
				// question.
				String id = hashMap.get("id");
				String alias = hashMap.get("alias");
				showDelsafeZoneDialog(alias ,id) ;
				// true reports the long click as consumed.
				return true;
			}
			
		});

	}
	
	/**
	 * 初始化头部
	 */
	@SuppressWarnings("deprecation")
	private void initTitle() {
		RelativeLayout left = (RelativeLayout) findViewById(R.id.title_left_btn);
		TextView titleText = (TextView) findViewById(R.id.title_txt);
		Button right = (Button) findViewById(R.id.title_right_btn);

		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
			
		});
		
		titleText.setText("安全区");
		right.setVisibility(View.GONE);
		
	}
	
	/**
	 * 删除安全区
	 */
	final void sendDelSafeZone(final String id) {
		progressDialog.setMessage("删除安全区中...");
		progressDialog.show();
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// Delete request: action "1" with the zone id, passed to setSafeZone.
					hashMap.put("action", "1");
					hashMap.put("id", id);
					cssManager.setSafeZone(deviceId, hashMap);
					// Reloads after deleting so that the shown list matches the server's.
					sadeZoneList = cssManager.getSafeZone(deviceId);
					safeHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					safeHandler.sendEmptyMessage(0);
				}
			}
			
		};
		thread.start();

	}
	
	private void sendGetSafeZone() {
		progressDialog.setMessage("获取安全区列表中...");
		progressDialog.show();

		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					// A failure here leaves the previous list in place, since message 0 does not
					// touch the adapter.
					sadeZoneList = cssManager.getSafeZone(deviceId);
					safeHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
					safeHandler.sendEmptyMessage(0);
				}
			}
			
		};
		thread.start();
		
	}	
	
	/**
	 * 删除安全区显示
	 * 
	 * @param delAva
	 *            安全区名称
	 * @param id
	 *            删除区域
	 */
	final void showDelsafeZoneDialog(String delAva, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage("确定删除安全区：" + delAva + "?");

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes at once while the delete runs on its own thread.
						sendDelSafeZone(id);
								
						dialog.cancel();
					}
				});

		builder.setNegativeButton("取  消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_safezone_layout);

		// The manager must exist before onResume starts the first load.
		cssManager = CSSManager.getIntance(this);
		
		readExtras();
		
		initHandler();
		
		initTitle();
		
		initLayout();
		
	}

	@Override
	protected void onResume() {
		// Reloading here refreshes the list on first display and each time the user returns from
		// AddSafeZoneActivity.
		sendGetSafeZone();
		super.onResume();
	}
}
