package com.cmcc.aoe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.cmcc.aoe.callback.AoeCallback;
import com.cmcc.aoe.callback.AoeManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.push.PushGateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MSApplication is not in the build yet
public class AoeServiceTest {

    static final String APP_ID = "300000000001";
    static final List<String> events = new CopyOnWriteArrayList<String>();

    /** The app's callback, named by the manifest's aoicallback. */
    public static class AppCallback extends AoeCallback {
        public void onFindToken(int code, String token) { events.add("token " + token); }
        public void onInit(int code, String token) { events.add("init " + code + " " + token); }
        public void onUnregister(int code) { events.add("unregister " + code); }
        public void onNotifyData(int code, byte[] data) { events.add("notify " + new String(data)); }
        public void setContext(Context context) { }
        public void onState(int stateCode) { events.add("state " + stateCode); }
        public void onPostData(int code, byte[] data) { events.add("post " + code + " " + new String(data)); }
    }

    private PushGateway gateway;
    private Context app;

    @Before
    public void setUp() throws Exception {
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        gateway = new PushGateway("src/main/assets/users_key", "src/main/assets/users_trust",
                "<keystore-password>".toCharArray());
        System.setProperty("aoe.dns.host", "127.0.0.1");
        System.setProperty("aoe.dns.port", String.valueOf(gateway.directoryPort()));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("aoicallback", AppCallback.class.getName());
        events.clear();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    private void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what + "; app got " + events + ", gateway got " + gateway.received,
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private Callable<Boolean> got(final List<String> list, final String prefix) {
        return () -> {
            for (String s : list) if (s.startsWith(prefix)) return true;
            return false;
        };
    }

    @Test
    public void pushSessionRegistersDeliversAndPosts() throws Exception {
        AoeService service = Robolectric.buildService(AoeService.class).create().get();
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AoeService.class), service.onBind(new Intent()));
        Robolectric.buildService(BindAoeService.class, new Intent()).create().startCommand(0, 1);

        await("the token", got(events, "init 0 "));
        String lid = gateway.received.stream().filter(s -> s.startsWith("REG ")).findFirst().get().split(" ")[1];
        assertTrue(events.toString(), events.contains("init 0 " + PushGateway.tokenOf(lid, APP_ID)));

        gateway.push(APP_ID, "hello parent");
        await("the push", got(events, "notify hello parent"));
        await("the acknowledgement", got(gateway.received, "NOTIRSP AOP/2.0 200"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.synolor.aoe.prod.wakeupsys".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        await("a heartbeat", got(gateway.received, "ACT"));

        AoeManager.getInstance().postData("report".getBytes());
        await("the post", got(gateway.received, "POST"));
        await("the post's answer", got(events, "post 0 report"));

        final int registrations = count("REG ");
        gateway.drop();
        await("a reconnection", () -> count("REG ") > registrations);

        gateway.bye();
        await("the BYE's answer", got(gateway.received, "BYERSP"));

        // a registration refused for an expired passkey (195) makes the client fetch a new one
        final int passkeys = count("PASS ");
        gateway.regStatus = "195 Passkey Expired";
        gateway.drop();
        await("a new passkey", () -> count("PASS ") > passkeys);
    }

    private int count(String prefix) {
        int n = 0;
        for (String s : gateway.received) if (s.startsWith(prefix)) n++;
        return n;
    }
}
