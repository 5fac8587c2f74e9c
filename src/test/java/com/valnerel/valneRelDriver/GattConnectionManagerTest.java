package com.valnerel.valneRelDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The lamp driver as the lamp screen uses it. Robolectric's Bluetooth shadows stand in for the
 * radio; the test plays the lamp: it advertises, answers the connection and the driver's
 * commands with the lamp's notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattConnectionManagerTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final long EPOCH_2001 = 978278400000L;
    final List<String> events = new ArrayList<String>();
    final List<HistoryRecord> records = new ArrayList<HistoryRecord>();
    Activity screen;
    GattConnectionManager driver;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notify;

    @Before
    public void setUp() throws Exception {
        // The driver is a process-wide singleton: each test starts from a fresh one, unconnected.
        for (String name : new String[] {"instance", "connected"}) {
            java.lang.reflect.Field field = GattConnectionManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("connected") ? (Object) false : null);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        driver = GattConnectionManager.getInstance(screen);
        driver.attachAndConnect(new MeasurementListener() {
            public void onLevel(int val) { events.add("level " + val); }
            public void onFloatValue(float val) { events.add("value " + val); }
            public void onRecordValue(int value, int mode) { events.add("record " + value); }
            public void onMeasurement(Measurement m) { events.add("status"); }
            public void onStatus(String status) { events.add(status); }
            public void onRecords(ArrayList<HistoryRecord> list) { records.addAll(list); }
            public void onConnectFailed(String e) { events.add(e); }
            public void onNoLightFound(String e) { events.add(e); }
            public void onDisconnected(String e) { events.add(e); }
        });
        ShadowLooper.idleMainLooper();
    }

    /** The picker scans, the lamp advertises among other devices, the user picks it and connects. */
    private BluetoothGattCallback pickLamp() {
        driver.openDeviceList();
        Intent open = shadowOf(screen).getNextStartedActivity();
        DeviceListDialog picker = Robolectric.buildActivity(DeviceListDialog.class, open).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice lamp = adapter.getRemoteDevice(ADDRESS);
        shadowOf(lamp).setName("Gooro-01");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(other).setName("Headset");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(other, -60, new byte[0]);
            scan.onLeScan(lamp, -50, new byte[0]);
        }
        ShadowLooper.idleMainLooper();
        ListView list = picker.findViewById(ResourceIds.ViewIds.lv);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(ResourceIds.ViewIds.rb).performClick();
        picker.findViewById(ResourceIds.ViewIds.bt1).performClick();
        assertTrue(picker.isFinishing());
        gatt = shadowOf(lamp).getBluetoothGatts().get(0);
        return shadowOf(gatt).getGattCallback();
    }

    /** The lamp accepts the connection and offers its service; the driver subscribes to it. */
    private void lampAnswers(BluetoothGattCallback callback) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00006543-1212-EFDE-1523-785FEABCD123"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00006544-1212-EFDE-1523-785FEABCD123"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(UUID.fromString("00006546-1212-EFDE-1523-785FEABCD123"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(cccd);
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        callback.onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_SUCCESS);
        ShadowLooper.idleMainLooper();
    }

    private void lampSends(BluetoothGattCallback callback, byte... packet) {
        notify.setValue(packet);
        callback.onCharacteristicChanged(gatt, notify);
        ShadowLooper.idleMainLooper();
    }

    /** Little-endian bytes of the seconds since 2001-01-01 00:00 UTC+8, as a double. */
    private static byte[] lampTime(double seconds) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(seconds).array();
    }

    private byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    @Test
    public void connectsReadsStatusSetsBrightnessAndReadsHistory() {
        BluetoothGattCallback callback = pickLamp();
        lampAnswers(callback);
        assertTrue(driver.isConnected());
        assertTrue(events.contains("连接成功"));
        assertArrayEquals(new byte[] {(byte) 0x90}, written());

        // Status: the lamp's clock says 1000 s after 2001; history offsets count from it.
        ByteBuffer status = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        status.put((byte) 0xc2).put(lampTime(1000)).put((byte) 1).put((byte) 0).put((byte) 30).putInt(0).putInt(60);
        lampSends(callback, status.array());
        assertEquals("status", events.get(events.size() - 1));

        driver.setBrightness(200);
        assertArrayEquals(new byte[] {(byte) 0xbb, (byte) 200}, written());
        lampSends(callback, (byte) 0xaf, (byte) 200);
        assertEquals("level 200", events.get(events.size() - 1));

        for (int i = 0; i < 2; i++) {
            ByteBuffer record = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN);
            record.put((byte) 0xc4).put((byte) 2).put((byte) i).putInt(60 * (i + 1)).putInt(5).put((byte) 1).put((byte) 30).putInt(7 + i);
            lampSends(callback, record.array());
        }
        assertEquals(2, records.size());
        assertEquals(EPOCH_2001 + 1000000 + 120000, records.get(1).getTimestamp());
        assertEquals(8, records.get(1).getValue());
        assertEquals(5000, records.get(1).getDuration());
    }

    @Test
    public void aLampThatNeverSetItsClockGetsTheTime() {
        BluetoothGattCallback callback = pickLamp();
        lampAnswers(callback);
        long before = System.currentTimeMillis();
        ByteBuffer status = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        status.put((byte) 0xc2).put(lampTime(0)).put(new byte[11]);
        lampSends(callback, status.array());
        byte[] sync = written();
        assertEquals((byte) 0xc1, sync[0]);
        double seconds = ByteBuffer.wrap(sync, 1, 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        assertEquals((before - EPOCH_2001) / 1000.0, seconds, 2);
        assertFalse(events.contains("status"));
    }

    @Test
    public void aLampThatDoesNotAnswerGetsNoCommands() {
        assertEquals("没有找到灯", events.get(0));
        pickLamp();
        driver.setBrightness(100);
        assertFalse(driver.isConnected());
        assertNull(written());
    }

    @Test
    public void reopeningTheScreenReconnectsToTheLampLastPicked() {
        BluetoothGattCallback callback = pickLamp();
        lampAnswers(callback);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
        assertFalse(driver.isConnected());
        assertTrue(events.contains("连接断开"));

        events.clear();
        driver.connectSaved();
        ShadowLooper.idleMainLooper();
        assertEquals("[连接成功]", events.toString());
        assertTrue(driver.isConnected());
    }

    @Test
    public void aLampLostOutOfRangeCanBePickedAgain() {
        BluetoothGattCallback callback = pickLamp();
        lampAnswers(callback);
        callback.onConnectionStateChange(gatt, 8 /* link timed out */, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
        assertFalse(driver.isConnected());
        assertTrue(events.contains("连接断开"));
        BluetoothDevice lamp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        pickLamp();
        assertEquals(2, shadowOf(lamp).getBluetoothGatts().size());
    }

    @Test
    public void aLaterBatchOfHistoryIsDeliveredToo() {
        lampAnswers(pickLamp());
        for (int batch = 0; batch < 2; batch++) {
            ByteBuffer record = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN);
            record.put((byte) 0xc4).put((byte) 1).put((byte) 0).putInt(30 * 86400).putInt(5).put((byte) 1).put((byte) 30).putInt(7 + batch);
            lampSends(shadowOf(gatt).getGattCallback(), record.array());
        }
        assertEquals(2, records.size());
        assertEquals(8, records.get(1).getValue());
        assertEquals(30 * 86400 * 1000L, records.get(1).getTimestamp());
    }

    @Test
    public void aRescanThatFindsFewerLampsForgetsTheRowPickedBefore() {
        driver.openDeviceList();
        DeviceListDialog picker = Robolectric.buildActivity(DeviceListDialog.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice lamp = adapter.getRemoteDevice(ADDRESS);
        shadowOf(lamp).setName("Gooro-01");
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("Gooro-02");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(lamp, -50, new byte[0]);
            scan.onLeScan(other, -50, new byte[0]);
        }
        ShadowLooper.idleMainLooper();
        ListView list = picker.findViewById(ResourceIds.ViewIds.lv);
        list.getAdapter().getView(1, null, list).findViewById(ResourceIds.ViewIds.rb).performClick();
        picker.findViewById(ResourceIds.ViewIds.bt3).performClick();
        picker.findViewById(ResourceIds.ViewIds.bt3).performClick();
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(lamp, -50, new byte[0]);
        }
        ShadowLooper.idleMainLooper();
        picker.findViewById(ResourceIds.ViewIds.bt1).performClick();
        assertFalse(picker.isFinishing());
        list.getAdapter().getView(0, null, list).findViewById(ResourceIds.ViewIds.rb).performClick();
        picker.findViewById(ResourceIds.ViewIds.bt1).performClick();
        assertEquals(1, shadowOf(lamp).getBluetoothGatts().size());
    }
}
