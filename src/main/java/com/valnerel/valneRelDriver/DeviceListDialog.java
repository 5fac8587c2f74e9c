/*
 * Runs as a dialog-style activity that performs a Bluetooth LE scan and lists devices whose name
 * contains a fixed substring. It hands the device the user picks to the shared
 * GattConnectionManager. Scanning starts in onCreate, and a toggle button stops or restarts it.
 * The connect button stops the scan, connects only when the manager reports no connection, and
 * closes the dialog. The scan callback appends to the same devices list the adapter shows, so new
 * results appear after refreshList.
 */
package com.valnerel.valneRelDriver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerel.valneRelDriver.ResourceIds.ViewIds;

import java.util.ArrayList;

public class DeviceListDialog extends Activity {

	BluetoothAdapter bluetoothAdapter = null;
	ListView lv = null;
	ArrayList<ScannedDevice> devices = null;
	DeviceListAdapter adapter = null;
	View connBt = null;
	View closeBt = null;
	View scanBt = null;
	TextView scanBtText = null;
	TextView tv = null;
	boolean scanning = false;
	String nowName = "";
	String nowAddress = "";
	/**
	 * Shared singleton; the activity passed here is used only if this call creates the instance.
	 */
	GattConnectionManager ld = GattConnectionManager.getInstance(DeviceListDialog.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(false); // 设置点击屏幕Activity不消失

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceIds.LayoutIds.dialog_devicelist);

		Bundle extras = getIntent().getExtras();
		// The extras must be present, because getExtras is dereferenced directly. NowName is the
		// previously saved device name, which the adapter uses to preselect a row.
		nowName = extras.getString("NowName");
		nowAddress = extras.getString("NowAddress");

		lv = (ListView) findViewById(ViewIds.lv);
		devices = new ArrayList<ScannedDevice>();
		adapter = new DeviceListAdapter(DeviceListDialog.this, devices, nowName);

		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		connBt = findViewById(ViewIds.bt1);
		closeBt = findViewById(ViewIds.bt2);
		scanBt = findViewById(ViewIds.bt3);
		scanBtText = (TextView) findViewById(ViewIds.bt3_text);

		tv = (TextView) findViewById(ViewIds.textView1);

		connBt.setOnClickListener(new ConnectListener());
		closeBt.setOnClickListener(new CloseListener());
		scanBt.setOnClickListener(new ScanToggleListener());

		startScan();
	}

	@Override
	protected void onDestroy() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothAdapter.stopLeScan(leScanCallback);
		super.onDestroy();
	}

	private void startScan() {
		scanning = true;
		scanBtText.setText("停止扫描");
		tv.setText("正在扫描附近的Gooro设备");

		// Clearing the list and building a new adapter drops earlier results and any selection, so
		// a rescan starts from an empty, unselected list.
		devices.clear();
		adapter = new DeviceListAdapter(DeviceListDialog.this, devices, nowName);
		lv.setAdapter(adapter);

		// start to scan
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothAdapter.startLeScan(leScanCallback);
		log("scan");
	}

	// 启动扫描的回调
	//
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// Scan callbacks arrive off the UI thread, so list changes and the refresh are posted
			// to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != device) {
						// A device is added only if it has a name, the name contains the marker
						// and it is not already listed. Duplicates are detected by name, not by
						// address.
						if ((null != device.getName()) && (-1 != device.getName().indexOf("Gooro")) && (false == containsDevice(device.getName()))) {
							devices.add(new ScannedDevice(device.getName(), device.getAddress()));
						}
					}
					refreshList();
				}
			});
		}
	};

	// 刷新
	//
	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	// 列表中是否存在
	//
	private boolean containsDevice(String nm) {
		if (!TextUtils.isEmpty(nm) && (null != adapter) && (null != adapter.getItems())) {
			for (ScannedDevice d : adapter.getItems()) {
				if ((null != d) && (nm.equals(d.getName()))) {
					return true;
				}
			}
		}
		return false;
	}

	public void log(String str) {
		Log.v("!", str + " ");
	}

	// 按钮监听
	//
	class CloseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DeviceListDialog.this.finish();
		}
	}

	class ScanToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (scanning) {

				scanning = false;
				scanBtText.setText("重新扫描");
				tv.setText("请选择目标Gooro设备");

				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				bluetoothAdapter.stopLeScan(leScanCallback);

			} else {

				startScan();
			}
		}
	}

	class ConnectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A value of -1 means no row is checked, and then the click does nothing.
			int position = adapter.getCheckedPosition();
			if (-1 != position) {

				// 停止扫描
				//
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				bluetoothAdapter.stopLeScan(leScanCallback);

				// The checked position indexes devices directly, which works because the adapter
				// was built over this same list.
				ScannedDevice sd = devices.get(position);

				// 连接
				//
				Log.i("dcc", "ld.isConnected()=" + ld.isConnected());
				// If the manager already holds a connection, the dialog just closes without
				// switching devices.
				if (!ld.isConnected()) {
					ld.connectTo(sd);
				}
				// 关闭该对话框
				//
				DeviceListDialog.this.finish();
			}
		}
	}

} // end DeviceListDialog
