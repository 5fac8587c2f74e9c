/*
 * Lists the user's devices in a grid, reloads that list from a server, and binds new devices from
 * a scanned code. onCreate copies the caller's extras into jsonFileContent and saves them locally
 * when needed, then builds the handler, title and grid before starting the first sync. Worker
 * threads never touch views: they set deviceId or the inherited error field and post a code to
 * DMhandler (0 failure, 1 bound, 2 synced), which updates the screen on the main thread. While the
 * activity is resumed, DMReceiver turns four broadcast actions into code 100, which reloads the
 * adapter.
 */
package com.dallatro.childrenhelp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Adapter.DeviceAdapter;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Network.CSSManager;
import com.dallatro.Util.ProgressWebView;
import com.dallatro.Util.SyncFromServer;
import com.dallatro.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManageActivity extends DefaultActivity {

	/*定义一个请求码，可以使任意值，在onActivityResult中查询*/
	private static final int SCANNIN_GREQUEST_CODE = 1; 
	/**
	 * Name of the local file that holds the caller's telNum, sign and ec_code as one JSON object.
	 */
	private String fileName="localID";
	CSSManager cssManager;
	SyncFromServer sync;
	private JSONObject jsonFileContent = new JSONObject();
	private String telNum = "";
	private String sign = "";
	private String ec_code="";
	
	String deviceCode = "";
	String deviceId = ""; 
	
	DeviceAdapter deviceAdapter;
	
	private GridView deviceGridView;
	private TextView help_txt;
	
	private String norLocFlag="com.dallatro.nor";
	private String sosLocFlag="com.dallatro.sos";
	private String chatMsgFlag="com.dallatro.chatmsg";
	private String sysMsgFlag="com.dallatro.sysmsg";
	
	Handler DMhandler;
	private DMReceiver receiver;
	
	/**
	 * Rewrites the stored JSON when the stored telNum is empty or differs, e.g. stored "A" and new
	 * "B" triggers a write, while "B" and "B" leaves the file unchanged.
	 */
	private void checkId(){
		String oriId="";
		try {
			JSONObject id=new JSONObject(Util.readFile(DeviceManageActivity.this, fileName));
			if(id.has("telNum")){
				oriId= id.getString("telNum");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(oriId.equals("")){
			Util.writeFile(DeviceManageActivity.this, fileName, jsonFileContent.toString());
		}else{
			if(!oriId.equals(telNum)){
				Util.writeFile(DeviceManageActivity.this, fileName, jsonFileContent.toString());
			}
		}
	}
	
	/**
	 * Must run before checkId, because checkId writes jsonFileContent as filled here.
	 */
	private void getTelNum() {
		final Intent intent = getIntent();
		telNum = intent.getStringExtra("telNum");
		sign = intent.getStringExtra("sign");
		ec_code= intent.getStringExtra("ec_code");
		try {
			jsonFileContent.put("telNum", telNum);
			jsonFileContent.put("sign", sign);
			jsonFileContent.put("ec_code", ec_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be created before sendGetDeviceList runs, because its worker thread posts to DMhandler.
	 */
	private void initHandler(){
		DMhandler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					// Only this exact server message opens AttentionActivity with the scanned
					// deviceCode; any other error is just shown as a toast.
					if(error.equals("已被其他人绑定！")){
						Toast.makeText(DeviceManageActivity.this, error+"您可以关注该用户！", Toast.LENGTH_LONG).show();
						
						Intent reIntent=new Intent(DeviceManageActivity.this,AttentionActivity.class);
						reIntent.putExtra("deviceCode", deviceCode);
						startActivity(reIntent);
					}else{
						Toast.makeText(DeviceManageActivity.this, error, Toast.LENGTH_LONG).show();
					}
					break;
					
				case 1:
					// deviceId was set by the binding thread before it posted this message.
					Toast.makeText(DeviceManageActivity.this, "绑定成功！", Toast.LENGTH_LONG).show();
					
					//进入详细信息界面
					Intent intent=new Intent(DeviceManageActivity.this,RecordInfoActivity.class);
					intent.putExtra("deviceCode", deviceCode);
					intent.putExtra("deviceId", deviceId);
					startActivity(intent);
					break;
					
				case 2:
					// Codes 2 (sync finished) and 100 (broadcast received) both reload adapter
					// data and redraw the grid.
					deviceAdapter.updateData();
					deviceAdapter.notifyDataSetInvalidated();
					break;
					
				case 100:
					deviceAdapter.updateData();
					deviceAdapter.notifyDataSetInvalidated();
					break;
				}
				// Runs for every code, including 100 when no dialog is showing.
				progressDialog.dismiss();
				super.handleMessage(msg);
			}
		};
	}
	
	private void initLayout(){
		deviceGridView=(GridView)findViewById(R.id.deviceGridView);
		deviceAdapter=new DeviceAdapter(this);
		deviceGridView.setAdapter(deviceAdapter);
		deviceGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// An empty deviceId opens the binding flow; a bound device with no name opens
				// RecordInfoActivity, and any other device opens MapActivity.
				ChildrenDeviceInfo cdi=(ChildrenDeviceInfo) deviceAdapter.getItem(position);
				
				if(cdi.getDeviceId().equals("")){
					showStateDialog();
				}else{
					if(cdi.getDeviceName().equals("")){
						Intent intent = new Intent();
						intent.setClass(DeviceManageActivity.this, RecordInfoActivity.class);
						intent.putExtra("deviceId", cdi.getDeviceId());
						intent.putExtra("deviceCode", cdi.getDeviceCode());
						startActivity(intent);
					}else{
						Intent intent = new Intent();  
						intent.setClass(DeviceManageActivity.this, MapActivity.class);
						intent.putExtra("deviceId", cdi.getDeviceId());
						intent.putExtra("deviceCode", cdi.getDeviceCode());
						startActivity(intent);
					}
				}
			}
			
		});
		
		help_txt=(TextView)findViewById(R.id.help_txt);
		help_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceManageActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	private void initTitle(){
		RelativeLayout left_btn=(RelativeLayout)findViewById(R.id.title_left_btn);
		TextView title=(TextView)findViewById(R.id.title_txt);
		Button right_btn=(Button)findViewById(R.id.title_right_btn);
		
		left_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		title.setText("安全中心");
		right_btn.setText("刷新");
		right_btn.setTextColor(Color.WHITE);
		right_btn.setBackgroundColor(0xFF60CDF6);
		right_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				sendGetDeviceList();
			}
		});
	}
	

	/**
	 * Shows the progress dialog on the calling thread, then syncs on a worker thread so the main
	 * thread is not blocked.
	 */
	final void sendGetDeviceList(){
		progressDialog.setMessage("努力加载中....");
		progressDialog.show();
		new Thread(){
			public void run(){
				try {
					sync.syncFile(cssManager);
					
					System.out.println("更新成功");
					
					DMhandler.sendEmptyMessage(2);
				} catch (Exception e) {
					error=e.getMessage();
					// An exception with a null message falls back to its string form.
					if(error==null){
						error=e.toString();
					}
					DMhandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	/**
	 * cssManager.bindDevice runs off the main thread; the handler reads the deviceId it returns
	 * once message 1 arrives.
	 */
	private void snedbinding(){
		progressDialog.setMessage("绑定设备中,耗时约60秒,请稍后...");
		progressDialog.show();
		new Thread(){
			public void run(){
				try {
					deviceId=cssManager.bindDevice(deviceCode);
					
					DMhandler.sendEmptyMessage(1);
				} catch (Exception e) {
					error=e.getMessage();
					DMhandler.sendEmptyMessage(0);
				}
				
			}
		}.start();
	}
	
	/**
	 * Overridden so every finish path destroys cssManager and sends the unreg broadcast before the
	 * activity closes.
	 */
	public void finish(){
		cssManager.destroy();
		Intent intent = new Intent();
		intent.setAction("com.dallatro.unreg");
		sendBroadcast(intent);
		super.finish();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result for the scan request starts binding; its "result" extra becomes
		// deviceCode.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				deviceCode=bundle.getString("result");
				
				snedbinding();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_devicemanage_layout);
		getTelNum();
		cssManager=CSSManager.getIntance(this);
		startService(new Intent(this, com.dallatro.Service.MessageService.class));
		
		sync =new SyncFromServer(this);
		// Called before checkId and the first sync.
		sync.deleteTable();
		
		checkId();
		
		initHandler();
		initTitle();
		initLayout();
		sendGetDeviceList();
	}
	
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, which creates a new receiver each time.
		this.unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		//更新设备列表
		if(deviceAdapter != null){
			deviceAdapter.updateData();
			deviceAdapter.notifyDataSetInvalidated();
		}
		
		//监听广播事件
		receiver = new DMReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(sosLocFlag);
		filter.addAction(chatMsgFlag);
		filter.addAction(sysMsgFlag);
		filter.addAction(norLocFlag);
       // The broadcast permission means that only senders holding this package-specific permission
       // reach the receiver.
       registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		
		super.onResume();
	}
	
	
	public class DMReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DMhandler.sendEmptyMessage(100);
		}
	}

	
	public void showStateDialog(){
		// The dialog is shown before its content view is replaced, so the custom layout is in
		// place when the buttons are looked up.
		final AlertDialog dialog= new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.tzmh_state_dialog_layout);
		
		ProgressWebView stateWeb=(ProgressWebView)dialog.findViewById(R.id.state_web);
		stateWeb.getSettings().setJavaScriptEnabled(true);
		stateWeb.loadUrl("http://www.childhelp.example/wap/rrt/licence.html");
		
		Button ok_btn=(Button)dialog.findViewById(R.id.dialog_ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceManageActivity.this, MipcaActivityCapture.class);
				// Opens the scanner for a result; onActivityResult matches it by
				// SCANNIN_GREQUEST_CODE.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				
				dialog.dismiss();
			}
		});
		
		Button cancel_btn=(Button)dialog.findViewById(R.id.dialog_cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
