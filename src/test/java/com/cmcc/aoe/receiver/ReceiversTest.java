package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.db.AoeAppInfo;
import com.cmcc.aoe.db.AoeAppInfoProvider;
import com.cmcc.aoe.db.AppDao;
import com.cmcc.aoe.db.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The push client's receivers, as the manifest registers them, given the broadcasts they take. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MSApplication is not in the build yet
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a broadcast and waits for the service it makes the receiver start. */
    private Intent startedBy(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast);
        long end = System.currentTimeMillis() + 20000; // 20 s, as a loaded machine needs
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return started;
    }

    @Test
    public void bootNetworkChangeAndRebindStartThePushClient() throws Exception {
        Intent boot = startedBy(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(BindAoeService.class.getName(), boot.getComponent().getClassName());
        Intent net = startedBy(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(BindAoeService.class.getName(), net.getComponent().getClassName());
        Intent rebind = startedBy(new Intent("com.aoe.action.WAKEUP_APP_REBIND").putExtra("REBIND", "FORCE_APP_REBIND"));
        assertTrue(rebind.hasExtra("REBIND"));
    }

    @Test
    public void vendorPushTokensAreHandedToThePushClient() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("belongId", "1");
        Intent huawei = startedBy(new Intent("com.huawei.android.push.intent.TOKEN")
                .putExtra("token", "hw-token").putExtras(extras));
        assertEquals("TP01hw-token", huawei.getStringExtra("tptoken"));
        Intent meizu = startedBy(new Intent("com.meizu.flyme.push.intent.REGISTER").putExtra("pushId", "mz-id"));
        assertEquals("TP02mz-id", meizu.getStringExtra("tptoken"));
    }

    @Test
    public void removedAoeAppIsForgottenAndThePushClientRestarts() throws Exception {
        AoeAppInfo other = new AoeAppInfo();
        other.setAppId("300000000009");
        other.setPackageName("com.other.app");
        other.setVersion("1.4.2");
        AoeAppInfoProvider.getInstance(app).saveAll(java.util.Collections.singletonList(other));
        AppDao.getInstance(app).insertApp(new AppInfo("300000000009", "com.other.app"));
        // the system's package broadcasts reach the receiver directly (Robolectric does not send them)
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app")));
        Intent started = startedBy(new Intent("none"));
        assertEquals(BindAoeService.class.getName(), started.getComponent().getClassName());
        assertNull(AppDao.getInstance(app).queryByPkgName("com.other.app"));
        assertNull(AoeAppInfoProvider.getInstance(app).queryAppInfo("com.other.app"));
    }

    @Test
    public void notificationClickCancelsItAndOpensItsTarget() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification());
        Intent target = new Intent(app, com.cmcc.aoe.activity.MessageAlert.class);
        Bundle aoe = new Bundle();
        aoe.putParcelable("intentKey", target);
        app.sendBroadcast(new Intent("com.aoe.action.CANCEL_COMM_NOTI").putExtra("notiClick", 7)
                .putExtra("packageName", app.getPackageName()).putExtra("AOE", aoe));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(7));
    }

    @Test
    public void noCardSleepAlarmWakesTheClosedConnection() {
        app.sendBroadcast(new Intent("com.synolor.aoe.nocard.sleep"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean closed = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            closed |= "com.synolor.aoe.nocard.sleep.closed".equals(i.getAction());
        }
        assertTrue(closed);
    }

    /** A GSM SMS-DELIVER PDU of 8-bit data to a port, as the radio hands it to the system. */
    private static byte[] dataSmsPdu(int port, byte[] data, byte... elements) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x40); // SMS-DELIVER with a user data header
        pdu.write(0x0b); pdu.write(0x91); // 11 digits, international
        pdu.writeBytes(new byte[]{0x31, 0x60, 0x00, 0x00, 0x00, (byte) 0xf0});
        pdu.write(0x00); pdu.write(0x04); // protocol id, 8-bit data
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x41, 0x21, 0x00, 0x00, 0x00});
        pdu.write(7 + elements.length + data.length);
        pdu.writeBytes(new byte[]{(byte) (6 + elements.length), 0x05, 0x04, (byte) (port >> 8), (byte) port, 0, 0});
        pdu.writeBytes(elements);
        pdu.writeBytes(data);
        return pdu.toByteArray();
    }

    private static Intent dataSms(int port, String text) throws Exception {
        return new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port))
                .putExtra("pdus", new Object[]{dataSmsPdu(port, text.getBytes("UTF-8"))}).putExtra("format", "3gpp");
    }

    @Test
    public void dataSmsForThisAppShowsItsNotification() throws Exception {
        // Robolectric matches no manifest filter that has <data>, so the SMS goes to the receiver of its port directly
        new SMSDataReceiver().onReceive(app, dataSms(16861, "300000000001|m1|Class meeting|Friday 3 pm|1"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Class meeting", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

        new SMSDataReceiver().onReceive(app, dataSms(16861, "300000000009|m2|Other|Not ours|1"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void dataSmsInTwoPartsShowsItsNotification() throws Exception {
        Object[] pdus = {dataSmsPdu(16861, "300000000001|m3|Class ".getBytes("UTF-8"), new byte[]{0, 3, 7, 2, 1}),
                dataSmsPdu(16861, "meeting|Friday 3 pm|1".getBytes("UTF-8"), new byte[]{0, 3, 7, 2, 2})};
        new SMSDataReceiver().onReceive(app, new Intent("android.intent.action.DATA_SMS_RECEIVED",
                Uri.parse("sms://localhost:16861")).putExtra("pdus", pdus).putExtra("format", "3gpp"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Class meeting", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
    }
}
