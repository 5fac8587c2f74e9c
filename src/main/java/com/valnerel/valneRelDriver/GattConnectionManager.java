/*
 * Process-wide singleton that owns one Bluetooth LE GATT connection, sends short command frames to
 * the device and decodes the notification frames it returns. connectTo or connectSaved opens the
 * link. The GATT callback then discovers services, takes a fixed service with its write and notify
 * characteristics, and enables notifications. Once that descriptor write completes, it requests
 * status and reports success. Incoming frames are decoded by their first byte and posted to
 * per-event Handlers, which call the listeners on the thread that created the manager. savedName
 * and savedAddress remember the last device passed to connectTo.
 */
package com.valnerel.valneRelDriver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

@TargetApi(18)
public class GattConnectionManager {

	private static GattConnectionManager instance;
	/**
	 * Static and volatile because GATT callbacks set it on another thread while isConnected and
	 * release read it.
	 */
	private static volatile boolean connected;
	private Activity activity = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothGatt gatt = null;
	private MeasurementListener measurementListener = null;
	private ScanListener scanListener = null;
	private BluetoothGattService service;
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic notifyCharacteristic;

	private ArrayList<HistoryRecord> historyRecords = null;
	private long lastTimestamp = 0;

	private String savedName = "";
	private String savedAddress = "";
	private boolean ready = false;
	private ArrayList<ScannedDevice> scannedDevices = null;

	/**
	 * Reads the first four bytes as a little-endian int: {0x01,0x02,0x00,0x00} gives 0x0201 = 513.
	 * Byte 3 lands in the sign bit, so a value with its top bit set comes out negative.
	 */
	public static int bytesToInt(byte[] bb) {
		int b0 = bb[0] & 0xff;
		int b1 = bb[1] & 0xff;
		int b2 = bb[2] & 0xff;
		int b3 = bb[3] & 0xff;
		int res = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
		return res;
	}

	/**
	 * Stops any scan that used leScanCallback and tells the listeners of a disconnect. It then
	 * disconnects and closes the GATT; connected is cleared even if closing throws.
	 */
	public static synchronized void release(Context activity) {

		// stop scan
		//
		if (null != instance) {
			instance.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			instance.bluetoothAdapter.stopLeScan(instance.leScanCallback);
		}
		// disconnect
		if (null != instance && instance.gatt != null) {
			instance.disconnectHandler.sendEmptyMessage(1);
			try {
				instance.gatt.disconnect();
				instance.gatt.close();
				instance.gatt = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connected = false;
			}
		}
	}

	/**
	 * Only the first caller's activity is kept, for starting the device list, running scan
	 * callbacks and opening the GATT. Later calls return the same instance whatever they pass.
	 */
	public static synchronized GattConnectionManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new GattConnectionManager(activity);
		}
		return instance;
	}

	private void log(String str) {
		Log.v("!", str + " ");
	}

	private void writeValue(byte[] data, BluetoothGattCharacteristic characteristic) {
		if ((null != bluetoothAdapter) && (null != gatt)) {
			characteristic.setValue(data);
			gatt.writeCharacteristic(characteristic);
		}
	}

	/**
	 * Encodes x as 8 big-endian IEEE 754 bytes, ByteBuffer's default order; bytesToDouble reads
	 * them back the same way.
	 */
	public static byte[] doubleToBytes(double x) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		byte[] bytes = new byte[8];
		buffer.asDoubleBuffer().put(x);
		buffer.get(bytes);
		return bytes;
	}

	public static double bytesToDouble(byte[] bytes) {
		return ByteBuffer.wrap(bytes).asDoubleBuffer().get();
	}

	/**
	 * Reads 4 big-endian bytes as a float, so callers reverse little-endian payloads first.
	 */
	public static float bytesToFloat(byte[] b) {
		return ByteBuffer.wrap(b).asFloatBuffer().get();
	}

	/** begin handlers **/
	@SuppressLint("HandlerLeak")
	private Handler connectedHandler = new Handler() {
		// Each handler forwards one event kind to whichever listener is set when the message is
		// handled; if that listener is null, the event is dropped.
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onStatus("连接成功");
			if (null != scanListener)
				scanListener.onStatus("连接成功");
			super.handleMessage(msg);
		}
	};
	private Handler failedHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onConnectFailed("连接失败");
			if (null != scanListener)
				scanListener.onConnectFailed("连接失败");
			super.handleMessage(msg);
		}
	};
	private Handler noLightHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onNoLightFound("没有找到灯");
			super.handleMessage(msg);
		}
	};
	private Handler disconnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onDisconnected("连接断开");
			if (null != scanListener)
				scanListener.onDisconnected("连接断开");
			super.handleMessage(msg);
		}
	};
	private Handler valueHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onFloatValue(((Float) msg.obj).floatValue());
			super.handleMessage(msg);
		}
	};
	private Handler measurementHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onMeasurement((Measurement) msg.obj);
			super.handleMessage(msg);
		}
	};
	private Handler levelHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onLevel(((Integer) msg.obj).intValue());
			super.handleMessage(msg);
		}
	};
	private Handler recordsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener)
				measurementListener.onRecords((ArrayList<HistoryRecord>) msg.obj);
			super.handleMessage(msg);
		}
	};
	private Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != measurementListener) {
				HistoryRecord rr = (HistoryRecord) msg.obj;
				measurementListener.onRecordValue(rr.getValue(), rr.getMode());
			}
			super.handleMessage(msg);
		}
	};
	private Handler scanResultsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != scanListener) {
				ArrayList<ScannedDevice> list = (ArrayList<ScannedDevice>) msg.obj;
				scanListener.onScanResults(list);
			}
			super.handleMessage(msg);
		}
	};

	/** end handlers **/

	/** begin constructor **/
	private GattConnectionManager(Activity activity) {
		this.activity = activity;
		scannedDevices = new ArrayList<ScannedDevice>();
		historyRecords = new ArrayList<HistoryRecord>();
	}

	/** end constructor **/

	public void setBrightness(int val) {
		// Clamps val into 0..255 before narrowing, so 300 is sent as 0xff and -5 as 0x00, after
		// the command byte 0xbb.
		if (val < 0)
			val = 0;
		byte _val = (byte) (val > 0xff ? 0xff : val);
		writeCommand(new byte[] { (byte) 0xbb, _val });
	}

	public void requestStatus() {
		writeCommand(new byte[] { (byte) 0x90 });
	}

	/**
	 * The frame is 0xc1 followed by the 8 bytes of a double, in reversed (little-endian) order.
	 * The double holds the seconds elapsed since a fixed offset. The subtraction and division run
	 * in long arithmetic, so an input of offset + 1500 ms sends 1.0. lastTimestamp becomes the
	 * base for later record times.
	 */
	public void syncTime(long ts) {
		lastTimestamp = ts;
		log("正在同步时间戳 - " + lastTimestamp);
		double dd = (ts - 978278400000L) / 1000L;
		byte[] bs = doubleToBytes(dd);
		writeCommand(new byte[] { (byte) 0xc1, bs[7], bs[6], bs[5], bs[4], bs[3], bs[2], bs[1], bs[0] });
	}

	/**
	 * Commands are dropped silently until a GATT exists and service discovery has found the write
	 * characteristic.
	 */
	private void writeCommand(byte[] data) {
		if ((null != bluetoothAdapter) && (null != gatt) && (null != writeCharacteristic)) {
			writeValue(data, writeCharacteristic);
		}
	}

	/**
	 * Closes any current GATT before opening a new one. Listeners hear of a disconnect first, even
	 * when nothing was connected. The name and address are stored so that connectSaved and
	 * openDeviceList can reuse them.
	 */
	public void connectTo(ScannedDevice sd) {

		disconnectHandler.sendEmptyMessage(1);

		if (null != gatt) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		savedName = sd.getName();
		savedAddress = sd.getAddress();
		connect(sd.getAddress());
	}

	public void setMeasurementListener(MeasurementListener listener) {
		this.measurementListener = listener;
	}

	private void notifyScanResults() {
		Message message = new Message();
		message.obj = scannedDevices;
		scanResultsHandler.sendMessage(message);
	}

	private boolean containsDevice(String nm) {
		if (!TextUtils.isEmpty(nm) && (null != scannedDevices)) {
			for (ScannedDevice sd : scannedDevices) {
				if ((null != sd) && (nm.equals(sd.getName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens the device list dialog and passes the saved name and address as the NowName and
	 * NowAddress extras.
	 */
	public void openDeviceList() {
		Intent i = new Intent();
		i.setClassName(activity, "com.valnerel.valneRelDriver.DeviceListDialog");
		i.putExtra("NowName", savedName);
		i.putExtra("NowAddress", savedAddress);
		activity.startActivity(i);
	}

	public void attachAndConnect(MeasurementListener listener) {
		setMeasurementListener(listener);
		connectSaved();
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			// On connect, only service discovery starts; listeners hear of success after
			// notifications are enabled.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				log("连接成功");
				connected = true;
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				log("连接断开");
				connected = false;
				disconnectHandler.sendEmptyMessage(1);
			}
		}

		// Expects the fixed service, both characteristics and at least one descriptor on the
		// notify characteristic to exist; if any is missing, this throws.
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			// 获得服务
			//
			service = gatt.getService(UUID.fromString("00006543-1212-EFDE-1523-785FEABCD123"));
			// 获得写入特征
			//
			writeCharacteristic = service.getCharacteristic(UUID.fromString("00006544-1212-EFDE-1523-785FEABCD123"));
			// 获得通报特征
			//
			notifyCharacteristic = service.getCharacteristic(UUID.fromString("00006546-1212-EFDE-1523-785FEABCD123"));
			// 订阅通报
			gatt.setCharacteristicNotification(notifyCharacteristic, true);
			// Notifications need both the local setCharacteristicNotification call and
			// ENABLE_NOTIFICATION_VALUE written to a descriptor; the first descriptor is used.
			BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptors().get(0);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
			super.onServicesDiscovered(gatt, status);
		};

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
		};

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Status is requested and success reported here, when the descriptor write completes,
			// rather than on connect.
			requestStatus();
			connectedHandler.sendEmptyMessage(1);
			super.onDescriptorWrite(gatt, descriptor, status);
		};

		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] bs = characteristic.getValue();
			if ((null == bs) || (bs.length == 0)) {
				super.onCharacteristicChanged(gatt, characteristic);
				return;
			}
			Message m = null;
			// Each frame is chosen by its first byte plus a minimum length, and shorter or unknown
			// frames send nothing. For 0xaa, bytes 1..4 hold a little-endian float, which is
			// reversed for bytesToFloat.
			if (bs[0] == (byte) 0xaa && bs.length >= 5) { // value
				byte[] _bs = new byte[4];
				_bs[0] = bs[4];
				_bs[1] = bs[3];
				_bs[2] = bs[2];
				_bs[3] = bs[1];
				float val = bytesToFloat(_bs);

				m = new Message();
				m.obj = Float.valueOf(val);
				valueHandler.sendMessage(m);
			} else if (bs[0] == (byte) 0xaf && bs.length >= 2) { // level
				m = new Message();
				int lvl = bs[1] & 0xff;
				m.obj = lvl;
				levelHandler.sendMessage(m);
			} else if (bs[0] == (byte) 0xc2 && bs.length >= 20) { // timestamp
				// For 0xc2, bytes 1..8 hold a little-endian double of seconds. Multiplying by 1000
				// and adding the offset that syncTime subtracts gives epoch milliseconds. Bytes 9,
				// 10 and 11 are unsigned codes. Bytes 12..15 and 16..19 are little-endian ints,
				// and the second is multiplied by 1000.
				byte[] _bs = new byte[8];
				_bs[0] = bs[8];
				_bs[1] = bs[7];
				_bs[2] = bs[6];
				_bs[3] = bs[5];
				_bs[4] = bs[4];
				_bs[5] = bs[3];
				_bs[6] = bs[2];
				_bs[7] = bs[1];
				double dd = bytesToDouble(_bs);
				dd = dd * 1000 + 978278400000L;

				// The pattern "0" rounds to a whole number (half-even) with no grouping, so
				// parseLong accepts the text.
				DecimalFormat df = new DecimalFormat("0");
				long ts = Long.parseLong(df.format(dd));

				int mode = bs[9] & 0xff;
				int flag = bs[10] & 0xff;
				int level = bs[11] & 0xff;

				byte[] _bs0 = new byte[4];
				_bs0[0] = bs[12];
				_bs0[1] = bs[13];
				_bs0[2] = bs[14];
				_bs0[3] = bs[15];
				int next = bytesToInt(_bs0);

				byte[] _bs1 = new byte[4];
				_bs1[0] = bs[16];
				_bs1[1] = bs[17];
				_bs1[2] = bs[18];
				_bs1[3] = bs[19];
				int interval = bytesToInt(_bs1);

				Measurement m1 = new Measurement(ts, mode, flag, level, next, interval * 1000);

				// 一般连这灯都要重新同步时间，使用为0，则代表没有用过
				//
				if (0 == bytesToDouble(_bs)) {
					syncTime(System.currentTimeMillis());

				} else {

					lastTimestamp = ts;
					m = new Message();
					m.obj = m1;
					measurementHandler.sendMessage(m);
				}
			} else if (bs[0] == (byte) 0xc4 && bs.length >= 17) { // record
				// One 0xc4 frame arrives per history record, and byte 1 is the total count. Bytes
				// 3..6 give the seconds after lastTimestamp, 7..10 a span that is multiplied by
				// 1000, 11 and 12 unsigned codes, and 13..16 the value.
				int size = bs[1] & 0xff;

				byte[] _bs0 = new byte[4];
				_bs0[0] = bs[3];
				_bs0[1] = bs[4];
				_bs0[2] = bs[5];
				_bs0[3] = bs[6];
				int _diff = bytesToInt(_bs0);

				// Record times build on lastTimestamp, so a 0xc2 frame or syncTime must come
				// first. For example, a lastTimestamp of 1,000,000 and a diff of 60 give
				// 1,060,000.
				long _timestamp = lastTimestamp + _diff * 1000L;

				byte[] _bs2 = new byte[4];
				_bs2[0] = bs[7];
				_bs2[1] = bs[8];
				_bs2[2] = bs[9];
				_bs2[3] = bs[10];
				int duri = bytesToInt(_bs2);

				int mode = bs[11] & 0xff;
				int level = bs[12] & 0xff;
				byte[] _bs1 = new byte[4];
				_bs1[0] = bs[13];
				_bs1[1] = bs[14];
				_bs1[2] = bs[15];
				_bs1[3] = bs[16];
				int value = bytesToInt(_bs1);

				if (null != historyRecords) {
					HistoryRecord h = new HistoryRecord(value, _timestamp, duri * 1000, mode, level);
					// Records collect until the list length equals the announced count; then the
					// whole list is sent and a new list is started. A count of 0 adds nothing and
					// sends an empty list at once.
					if (size > 0)
						historyRecords.add(h);
					// deliver all records at once
					if (historyRecords.size() == size) {
						m = new Message();
						m.obj = historyRecords;
						historyRecords = new ArrayList<HistoryRecord>();
						recordsHandler.sendMessage(m);
					}
				}
			} else if (bs[0] == (byte) 0xc6 && bs.length >= 6) { // single history value

				// For 0xc6, bytes 1..4 hold a little-endian value and byte 5 an unsigned level,
				// delivered as one record.
				byte[] _bs0 = new byte[4];
				_bs0[0] = bs[1];
				_bs0[1] = bs[2];
				_bs0[2] = bs[3];
				_bs0[3] = bs[4];
				int value = bytesToInt(_bs0);
				int level = bs[5] & 0xff;

				m = new Message();
				m.obj = new HistoryRecord(value, 0, 0, level, 0);
				recordHandler.sendMessage(m);
			}
			super.onCharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			log("发送成功");
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		};

	}; // end gattCallback

	/** begin connection **/

	public boolean isConnected() {
		return connected ? true : false;
	}

	private boolean enableBluetooth() {
		boolean res = false;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null != bluetoothAdapter) {
			if (!bluetoothAdapter.isEnabled()) {
				res = bluetoothAdapter.enable();
			} else {
				res = true;
			}
		}
		return res;
	}

	private ScannedDevice getSavedDevice() {
		return savedAddress.isEmpty() ? null : new ScannedDevice(savedName, savedAddress);
	}

	/**
	 * Listeners get the no-light event when no device has been saved, and a failure when Bluetooth
	 * cannot be enabled.
	 */
	public void connectSaved() {
		if (enableBluetooth()) {
			log("蓝牙启动成功");
			ScannedDevice sd = getSavedDevice();
			if (null != sd)
				connect(sd.getAddress());
			else {
				noLightHandler.sendEmptyMessage(1);
			}
		} else {
			log("蓝牙启动失败");
			failedHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Reuses an existing GATT through connect(), or else opens a new one with autoConnect false. A
	 * true result only means the attempt started; the callback reports when the link is up.
	 */
	private boolean connect(String address) {
		log("开始连接...");
		boolean res = false;
		// bluetoothAdapter is assigned only in enableBluetooth and release, so connecting before
		// either has run reports failure.
		if ((null == bluetoothAdapter) || (null == address) || (address.isEmpty())) {
			failedHandler.sendEmptyMessage(1);
			return res;
		}
		try {
			if (gatt != null) {
				if (gatt.connect()) {
					res = true;
				} else {
					failedHandler.sendEmptyMessage(1);
					res = false;
				}
			} else {
				final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
				if (device == null) {
					failedHandler.sendEmptyMessage(1);
					res = false;
				} else {
					gatt = device.connectGatt(activity, false, gattCallback);
					res = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/** end connection **/

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

			// 在此线程中不能操作界面元素
			// 必须在Activity的ui线程中操作
			//
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != device) {
						if ((null != device.getName()) && (-1 != device.getName().indexOf("Gooro")) && (false == containsDevice(device.getName()))) {
							scannedDevices.add(new ScannedDevice(device.getName(), device.getAddress()));
						}
					}
					notifyScanResults();
				}
			});
		}
	};

} // end GattConnectionManager
