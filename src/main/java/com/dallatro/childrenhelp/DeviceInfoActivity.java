package com.dallatro.childrenhelp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Network.CSSManager;
import com.dallatro.Util.Util;

import org.json.JSONObject;

/**
 * Shows one device and sends commands for it. Every network call runs on its own thread and
 * reports back to DIHandler with a result code.
 */
public class DeviceInfoActivity extends DefaultActivity
{

	private Button local_btn;
	private Button listener_btn;
	private Button safeZone_btn;
	private Button addBonu_btn;
	private Button step_btn;
	private Button power_btn;
	private Button address_btn;
	private Button qrCode_btn;
	private Button off_btn;
	private Button unbinding_btn;
	private TextView power_txt;
	private TextView addar_txt;
	TextView step_txt;
	TextView addBonu_txt;
	String deviceCode = "";
	String deviceId = "";
	private String power = "";
	private String addar = "";
	String ratio = "0";
	String saved_steps = "0";
	int bonusNum = 0;
	Handler DIHandler;
	CSSManager cssManager;
	
	private ChildrenDeviceControl childrenInfoC;
	
	final void deleteToDb()
	{
		childrenInfoC.delete(deviceId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tzmh_deviceinfo_layout);
		cssManager = CSSManager.getIntance(this);
		childrenInfoC = new ChildrenDeviceControl(this);
		// Extras must be read before initLayout, which shows addar and power.
		readExtras();
		initHandler();
		initTitle();
		initLayout();
		// Runs last so that DIHandler and addBonu_txt exist before the reply can arrive.
		sendGetBonusNum();
		
	}

	private void readExtras()
	{
		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		deviceCode = intent.getStringExtra("deviceCode");
		power = intent.getStringExtra("power");
		addar = intent.getStringExtra("addar");
	}

	private void initHandler()
	{
		// Runs on the UI thread. Each code matches a sender. 0 means any failure, with the text in
		// error. 1 means location, 2 listening, 4 adding a bonus, -4 loading the bonus count, 5
		// step stats and 100 unbinding.
		DIHandler = new Handler(){
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					Toast.makeText(DeviceInfoActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(DeviceInfoActivity.this, "指令发送成功！", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(DeviceInfoActivity.this, "指令发送成功！", Toast.LENGTH_LONG).show();
					break;
				// The local row is deleted only after the server unbind succeeds. RESULT_OK tells
				// the caller the device is gone.
				case 100:
					Toast.makeText(DeviceInfoActivity.this, "解除绑定成功！", Toast.LENGTH_LONG).show();
					deleteToDb();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 5:
					Toast.makeText(DeviceInfoActivity.this, "统计步数成功！", Toast.LENGTH_LONG).show();
					String text = "运动量:" + saved_steps;
					// A ratio of -1 hides the ranking. For example, steps "1200" and ratio "35"
					// produce the step text followed by the 35% ranking phrase.
					int ratioText = Integer.parseInt(ratio);
					if (ratioText != -1)
					{
						text += " 击败全国" + ratio + "%小朋友!";
					}
					step_txt.setText(text);
					break;
				case 4:
					Toast.makeText(DeviceInfoActivity.this, "奖励爱心成功！", Toast.LENGTH_LONG).show();
					addBonu_txt.setText(""+bonusNum);
					break;
				// Initial load: the count is updated without a toast.
				case -4://获取爱心
					addBonu_txt.setText(""+bonusNum);
					break;
				}
				// Dismissed for every code, so each worker must send exactly one message.
				progressDialog.dismiss();
				super.handleMessage(msg);
			}
		};
	}

	private void initLayout()
	{
		step_txt = (TextView) findViewById(R.id.stepstate_txt);
		addBonu_txt = (TextView) findViewById(R.id.addBonu_txt);
		addar_txt = (TextView) findViewById(R.id.addar_txt);
		power_txt = (TextView) findViewById(R.id.power_txt);
		addar_txt.setText(addar);
		power_txt.setText(power+"%");
		
		local_btn = (Button) findViewById(R.id.local_btn);
		listener_btn = (Button) findViewById(R.id.listener_btn);
		safeZone_btn = (Button) findViewById(R.id.safeZone_btn);
		addBonu_btn = (Button) findViewById(R.id.addBonu_btn);
		step_btn = (Button) findViewById(R.id.stepState_btn);
		off_btn = (Button) findViewById(R.id.off_btn);
		power_btn = (Button) findViewById(R.id.power_btn);
		address_btn = (Button) findViewById(R.id.address_btn);
		qrCode_btn = (Button) findViewById(R.id.qrCode_btn);
		unbinding_btn = (Button) findViewById(R.id.unbinding_btn);

		local_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				snedStarEmergency();
			}
		});
		
		listener_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				sendStartRecord();
			}
		});

		safeZone_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DeviceInfoActivity.this, SafeZoneActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("deviceCode", deviceCode);
				startActivity(intent);
			}
		});

		addBonu_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				sendAddBonus();
			}

		});

		step_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				sendStepState();
			}
		});
		
		off_btn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
			}
		});
		
		power_btn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
			}
		});
		
		address_btn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
			}
		});
		
		qrCode_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DeviceInfoActivity.this, QRShowActivity.class);
				intent.putExtra("deviceCode", deviceCode);
				startActivity(intent);
			}
		});
		
		unbinding_btn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				sendunBinding();
			}
		});
	}

	private void initTitle()
	{
		RelativeLayout title_left_btn = (RelativeLayout)findViewById(R.id.title_left_btn);
		TextView titleTxtView = (TextView)findViewById(R.id.title_txt);
		Button rightButton = (Button)findViewById(R.id.title_right_btn);
		titleTxtView.setText("设备信息");
		rightButton.setVisibility(View.GONE);
		
		title_left_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	final void sendAddBonus()
	{
		progressDialog.setMessage("奖励爱心...");
		progressDialog.show();
		new Thread()
		{
			public void run()
			{
				try
				{
					// Adds one bonus. The server's returned value is shown as the new count.
					bonusNum = cssManager.addBonu(deviceId, 1);
					DIHandler.sendEmptyMessage(4);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					error = e.getMessage();
					DIHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	private void sendGetBonusNum()
	{
		progressDialog.setMessage("正在获取数据....");
		progressDialog.show();
		new Thread()
		{
			public void run()
			{
				try
				{
					
					bonusNum = cssManager.getBonusNum(deviceId);
					DIHandler.sendEmptyMessage(-4);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					error = e.getMessage();
					DIHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	final void sendStartRecord()
	{
		progressDialog.setMessage("正在发送监听指令！");
		progressDialog.show();
		new Thread()
		{
			public void run()
			{
				try
				{
					cssManager.startRecord(deviceId);
					DIHandler.sendEmptyMessage(2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					error = e.getMessage();
					DIHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	final void sendStepState()
	{
		progressDialog.setMessage("获取运动量中...");
		progressDialog.show();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The same date string is used as the key into saved_steps, so both calls must
					// agree on the day.
					JSONObject json = cssManager.getStrpStatNew(deviceId,
							Util.getNowData());
					if(json.has("saved_steps")) {
						ratio = json.getString("ratio");
						JSONObject savedSetepJson = json.getJSONObject("saved_steps");
						saved_steps = savedSetepJson.getString(Util.getNowData());
					} else if (json.has("state")) {
						ratio = "0";
						saved_steps = "0";
					}
					
					// Sent even on the reset path, so the text always refreshes.
					DIHandler.sendEmptyMessage(5);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					error = e.getMessage();
					DIHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	final void sendunBinding()
	{
		progressDialog.setMessage("解除绑定中...");
		progressDialog.show();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					cssManager.unbindDevice(deviceId);
					DIHandler.sendEmptyMessage(100);
				}
				catch (Exception e)
				{
					error = e.getMessage();
					DIHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	final void snedStarEmergency()
	{
		progressDialog.setMessage("正在发送定位指令！");
		progressDialog.show();
		new Thread()
		{
			public void run()
			{
				try
				{
					cssManager.startEmergencyloc(deviceId);
					DIHandler.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					error = e.getMessage();
					DIHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

}
