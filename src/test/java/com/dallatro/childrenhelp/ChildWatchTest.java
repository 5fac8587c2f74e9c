package com.dallatro.childrenhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dallatro.Dbservice.Control.ChildrenDeviceControl;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Network.CSSManager;
import com.dallatro.Service.MessageService;
import com.dallatro.Util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.watch.WatchServer;

/** The child-watch module against the stand-in child-watch server, screen by screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module needs nothing of MSApplication, which is not in the build yet
public class ChildWatchTest {
    static final String ME = "13800000001";
    WatchServer server;

    @Before
    public void start() throws Exception {
        server = new WatchServer().start();
        CSSManager.serverUrl = server.url();
    }

    @After
    public void stop() {
        server.stop();
        CSSManager.destroy();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private DeviceManageActivity openDeviceList() throws Exception {
        Intent intent = new Intent().putExtra("telNum", ME).putExtra("sign", "s1").putExtra("ec_code", "e1");
        final DeviceManageActivity list = open(DeviceManageActivity.class, intent);
        waitFor(() -> !list.progressDialog.isShowing());
        return list;
    }

    /** Scans a code in the scanner page the list opens, and hands the result back to the list. */
    private void scan(DeviceManageActivity list, String code) {
        GridView grid = list.findViewById(R.id.deviceGridView);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        licence.findViewById(R.id.dialog_ok_btn).performClick();
        Intent scanner = shadowOf(list).getNextStartedActivityForResult().intent;
        MipcaActivityCapture capture = open(MipcaActivityCapture.class, scanner);
        ((EditText) capture.findViewById(R.id.capture_code_edit)).setText(code);
        capture.findViewById(R.id.capture_ok_btn).performClick();
        shadowOf(list).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void bindsAScannedWatchAndNamesTheChild() throws Exception {
        WatchServer.Watch watch = server.addWatch("W100");
        final DeviceManageActivity list = openDeviceList();
        scan(list, "W100");
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent record = shadowOf(list).getNextStartedActivity();
        assertEquals(watch.id, record.getStringExtra("deviceId"));

        final RecordInfoActivity info = open(RecordInfoActivity.class, record);
        ((EditText) info.findViewById(R.id.name_edtxt)).setText("小明");
        ((EditText) info.findViewById(R.id.relation_edtxt)).setText("爸爸");
        info.findViewById(R.id.ok_btn).performClick();
        waitFor(info::isFinishing);
        assertEquals("小明", new ChildrenDeviceControl(info).Query().get(0).getDeviceName());
        assertEquals("爸爸", CSSManager.getIntance(info).getFamilyMember(watch.id).getMemberJSOList().getString(ME));
        // The name reaches the server too: a new list (another phone of the user) shows it.
        waitFor(() -> new String(CSSManager.getIntance(info).upDateFileFormServer(watch.id, watch.id)).contains("小明"));
        DeviceManageActivity again = openDeviceList();
        assertEquals("小明", ((ChildrenDeviceInfo) ((GridView) again.findViewById(R.id.deviceGridView)).getAdapter().getItem(0)).getDeviceName());
    }

    @Test
    public void aWatchBoundByAnotherIsFollowedWithTheSmsCode() throws Exception {
        WatchServer.Watch watch = server.addWatch("W200");
        Util.writeFile(RuntimeEnvironment.getApplication(), "localID", "{\"telNum\":\"13900000002\"}");
        CSSManager.getIntance(RuntimeEnvironment.getApplication()).bindDevice("W200");

        final DeviceManageActivity list = openDeviceList();
        scan(list, "W200");
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("已被其他人绑定！您可以关注该用户！", ShadowToast.getTextOfLatestToast());
        final AttentionActivity follow = open(AttentionActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> "已发送验证码！".equals(ShadowToast.getTextOfLatestToast()));

        EditText code = follow.findViewById(R.id.code_edit);
        String sms = server.lastSms("13900000002");
        code.setText(sms.equals("1234") ? "4321" : "1234");
        follow.findViewById(R.id.sendCode_btn).performClick();
        waitFor(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(sms);
        follow.findViewById(R.id.sendCode_btn).performClick();
        waitFor(follow::isFinishing);
        assertEquals(watch.id, shadowOf(follow).getNextStartedActivity().getStringExtra("deviceId"));
        assertTrue(CSSManager.getIntance(follow).getFamilyMember(watch.id).getMemberJSOList().has(ME));
    }

    @Test
    public void commandsReachOnlyAWatchThatIsOnLine() throws Exception {
        Util.writeFile(RuntimeEnvironment.getApplication(), "localID", "{\"telNum\":\"" + ME + "\"}");
        WatchServer.Watch watch = server.addWatch("W300");
        CSSManager.getIntance(RuntimeEnvironment.getApplication()).bindDevice("W300");
        ChildrenDeviceInfo child = new ChildrenDeviceInfo();
        child.setDeviceId(watch.id);
        new ChildrenDeviceControl(RuntimeEnvironment.getApplication()).add(child);
        final DeviceInfoActivity device = open(DeviceInfoActivity.class, new Intent().putExtra("deviceId", watch.id).putExtra("deviceCode", "W300"));
        device.findViewById(R.id.local_btn).performClick();
        waitFor(() -> "设备不在线！".equals(ShadowToast.getTextOfLatestToast()));

        watch.online = true;
        watch.addr = "学校";
        device.findViewById(R.id.local_btn).performClick();
        waitFor(() -> "指令发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The watch answered with its position: the message history shows it.
        final MessageActivity history = open(MessageActivity.class, new Intent().putExtra("deviceId", watch.id));
        final ListView messages = history.findViewById(R.id.msg_list);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("学校", ((java.util.HashMap<?, ?>) ((com.dallatro.Adapter.MsgAdapter) messages.getAdapter()).getMsgList().get(0)).get("title"));
    }

    @Test
    public void aSafePushCountsAsUnreadAndIsBroadcastOn() throws Exception {
        Util.writeFile(RuntimeEnvironment.getApplication(), "localID", "{\"telNum\":\"" + ME + "\"}");
        WatchServer.Watch watch = server.addWatch("W400");
        CSSManager.getIntance(RuntimeEnvironment.getApplication()).bindDevice("W400");
        ChildrenDeviceInfo child = new ChildrenDeviceInfo();
        child.setDeviceId(watch.id);
        final ChildrenDeviceControl children = new ChildrenDeviceControl(RuntimeEnvironment.getApplication());
        children.add(child);
        Robolectric.buildService(MessageService.class).create();

        JSONObject located = server.report(watch, "urgent_loc");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dallatro.msg").putExtra("msg", server.push(watch, located, null)));
        waitFor(() -> children.Query().get(0).getDeviceSysMsgNum() == 1);
        Intent sos = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals("com.dallatro.sos", sos.getAction());
        assertEquals(watch.id, sos.getStringExtra("deviceId"));
    }
}
