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
        for (int i = 0; i < 1000; i++) { // 20 s, as a loaded machine needs
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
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
        waitFor(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        Intent record = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordInfoActivity.class.getName(), record.getComponent().getClassName());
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
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已被其他人绑定！您可以关注该用户！", ShadowToast.getTextOfLatestToast());
        Intent attention = shadowOf(list).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), attention.getComponent().getClassName());
        final AttentionActivity follow = open(AttentionActivity.class, attention);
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

    @Test
    public void twoPushesInARowEachCountForTheirOwnChild() throws Exception {
        WatchServer.Watch first = boundWatch("W410");
        WatchServer.Watch second = boundWatch("W420");
        Robolectric.buildService(MessageService.class).create();
        for (WatchServer.Watch w : new WatchServer.Watch[] {first, second}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dallatro.msg").putExtra("msg", server.push(w, server.report(w, "urgent_loc"), null)));
        }
        ShadowLooper.idleMainLooper();
        for (ChildrenDeviceInfo child : new ChildrenDeviceControl(RuntimeEnvironment.getApplication()).Query()) {
            assertEquals(child.getDeviceId(), 1, child.getDeviceSysMsgNum());
        }
    }

    /** The user is signed in and has bound the watch; the list has stored it locally. */
    private WatchServer.Watch boundWatch(String code) throws Exception {
        Util.writeFile(RuntimeEnvironment.getApplication(), "localID", "{\"telNum\":\"" + ME + "\"}");
        WatchServer.Watch watch = server.addWatch(code);
        CSSManager.getIntance(RuntimeEnvironment.getApplication()).bindDevice(code);
        ChildrenDeviceInfo child = new ChildrenDeviceInfo();
        child.setDeviceId(watch.id);
        child.setDeviceCode(code);
        child.setDeviceName("小明");
        new ChildrenDeviceControl(RuntimeEnvironment.getApplication()).add(child);
        return watch;
    }

    private static void confirm(int id, String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (id != 0) {
            ((EditText) dialog.findViewById(id)).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSafeZonePickedOnTheMapIsSavedAndListed() throws Exception {
        WatchServer.Watch watch = boundWatch("W500");
        Intent intent = new Intent().putExtra("deviceId", watch.id).putExtra("deviceCode", "W500").putExtra("type", 0);
        final AddSafeZoneActivity add = open(AddSafeZoneActivity.class, intent);
        add.findViewById(R.id.addarGps_btn).performClick();
        Intent map = shadowOf(add).getNextStartedActivityForResult().intent;
        SafeZoneMapActivity picker = open(SafeZoneMapActivity.class, map);
        ((EditText) picker.findViewById(R.id.zonemap_addr_edit)).setText("实验小学");
        ((EditText) picker.findViewById(R.id.zonemap_lat_edit)).setText("30.25");
        ((EditText) picker.findViewById(R.id.zonemap_lot_edit)).setText("120.16");
        ((EditText) picker.findViewById(R.id.zonemap_radius_edit)).setText("300");
        picker.findViewById(R.id.zonemap_ok_btn).performClick();
        shadowOf(add).receiveResult(map, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        add.findViewById(R.id.addrName_btn).performClick();
        confirm(R.id.addarNick_edit, "学校");
        add.findViewById(R.id.enterTime_btn).performClick();
        confirm(0, null);
        add.findViewById(R.id.outTime_btn).performClick();
        confirm(0, null);
        add.findViewById(R.id.addnewSafeZone_btn).performClick();
        waitFor(add::isFinishing);

        final SafeZoneActivity zones = open(SafeZoneActivity.class, intent);
        final ListView list = zones.findViewById(R.id.safeZone_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        java.util.HashMap<?, ?> zone = (java.util.HashMap<?, ?>) list.getAdapter().getItem(0);
        assertEquals("学校", zone.get("alias"));
        assertEquals("300", zone.get("radius"));
        assertEquals("127", zone.get("days"));
    }

    @Test
    public void theLevelPickedForASafeZoneIsSaved() throws Exception {
        WatchServer.Watch watch = boundWatch("W510");
        java.util.HashMap<String, String> saved = new java.util.HashMap<String, String>();
        String[] fields = {"action", "0", "addr", "实验小学", "alias", "学校", "radius", "300", "in_ts", "800", "out_ts", "1600", "days", "127"};
        for (int i = 0; i < fields.length; i += 2) {
            saved.put(fields[i], fields[i + 1]);
        }
        CSSManager.getIntance(RuntimeEnvironment.getApplication()).setSafeZone(watch.id, saved);
        final SafeZoneActivity zones = open(SafeZoneActivity.class, new Intent().putExtra("deviceId", watch.id).putExtra("deviceCode", "W510"));
        final ListView list = zones.findViewById(R.id.safeZone_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        final AddSafeZoneActivity edit = open(AddSafeZoneActivity.class, shadowOf(zones).getNextStartedActivity());
        edit.findViewById(R.id.lv_btn).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        edit.findViewById(R.id.addnewSafeZone_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("二级", CSSManager.getIntance(edit).getSafeZone(watch.id).get(0).get("safe_level"));
    }

    @Test
    public void theFamilyChatSendsTextAndFetchesTheChildsRecording() throws Exception {
        WatchServer.Watch watch = boundWatch("W600");
        server.childSays(watch, new byte[] {1, 2, 3});
        final MsgInteractionActivity chat = open(MsgInteractionActivity.class, new Intent().putExtra("deviceId", watch.id));
        final ListView list = chat.findViewById(R.id.msgInteract_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", ((android.widget.TextView) row.findViewById(R.id.msgHead_txt)).getText().toString());
        final java.io.File audio = new java.io.File(Util.getAudioDirPath(),
                new com.dallatro.Dbservice.Control.MsgInteractControl(chat).Query().get(0).getMsgContent());
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(audio.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        row.findViewById(R.id.msgInteract_img).performClick();
        waitFor(audio::exists);
        assertEquals(3, audio.length());

        ((EditText) chat.findViewById(R.id.msgcontent_edit)).setText("晚上好");
        chat.findViewById(R.id.sendmsg_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        CSSManager.getIntance(chat).getMsgInteractionList(watch.id, "0", "小明");
        assertEquals("晚上好", new com.dallatro.Dbservice.Control.MsgInteractControl(chat).Query().get(2).getMsgContent());
    }

    @Test
    public void aRecordingThatFailsToPlayCanBeTappedAgain() throws Exception {
        WatchServer.Watch watch = boundWatch("W620");
        server.childSays(watch, new byte[] {1, 2, 3});
        final MsgInteractionActivity chat = open(MsgInteractionActivity.class, new Intent().putExtra("deviceId", watch.id));
        final ListView list = chat.findViewById(R.id.msgInteract_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        final java.io.File audio = new java.io.File(Util.getAudioDirPath(),
                new com.dallatro.Dbservice.Control.MsgInteractControl(chat).Query().get(0).getMsgContent());
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(audio.getPath()),
                new java.io.IOException("unreadable recording"));
        android.view.View play = list.getAdapter().getView(0, null, list).findViewById(R.id.msgInteract_img);
        play.performClick();
        final android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        play.performClick(); // tried again, not a crash
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFamilyChatSendsAfterItsFirstLoadFailed() throws Exception {
        boundWatch("W610");
        server.stop(); // the network is down while the chat opens
        final MsgInteractionActivity chat = open(MsgInteractionActivity.class, new Intent().putExtra("deviceId", server.watch("W610").id));
        waitFor(() -> !chat.progressDialog.isShowing());
        CSSManager.serverUrl = server.start().url();
        ((EditText) chat.findViewById(R.id.msgcontent_edit)).setText("晚上好");
        chat.findViewById(R.id.sendmsg_btn).performClick();
        final ListView list = chat.findViewById(R.id.msgInteract_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void heartsAndStepsAreShownAndUnbindingFreesTheWatch() throws Exception {
        WatchServer.Watch watch = boundWatch("W700");
        watch.steps.put(Util.getNowData(), 1200);
        server.addWatch("W701").steps.put(Util.getNowData(), 800);
        final DeviceInfoActivity device = open(DeviceInfoActivity.class, new Intent().putExtra("deviceId", watch.id).putExtra("deviceCode", "W700"));
        final android.widget.TextView hearts = device.findViewById(R.id.addBonu_txt);
        waitFor(() -> hearts.getText().toString().equals("0"));
        device.findViewById(R.id.addBonu_btn).performClick();
        waitFor(() -> hearts.getText().toString().equals("1"));
        device.findViewById(R.id.stepState_btn).performClick();
        final android.widget.TextView steps = device.findViewById(R.id.stepstate_txt);
        waitFor(() -> steps.getText().toString().equals("运动量:1200 击败全国100%小朋友!"));

        device.findViewById(R.id.unbinding_btn).performClick();
        waitFor(device::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(device).getResultCode());
        assertEquals(0, new ChildrenDeviceControl(device).Query().size());
        assertEquals(watch.id, CSSManager.getIntance(device).bindDevice("W700"));
    }

    @Test
    public void theMapShowsTheLastPositionAndClosesWhenTheWatchIsUnbound() throws Exception {
        WatchServer.Watch watch = boundWatch("W800");
        watch.addr = "公园";
        watch.battery = 80;
        server.report(watch, "auto_loc");
        final MapActivity map = open(MapActivity.class, new Intent().putExtra("deviceId", watch.id).putExtra("deviceCode", "W800"));
        final android.widget.TextView where = map.findViewById(R.id.map_txt);
        waitFor(() -> where.getText().toString().startsWith("公园"));
        // The watch moves and reports it: the push reaches the open map.
        Robolectric.buildService(MessageService.class).create();
        watch.addr = "图书馆";
        JSONObject moved = server.report(watch, "normal_loc");
        map.sendBroadcast(new Intent("com.dallatro.msg").putExtra("msg", server.push(watch, moved, null)));
        waitFor(() -> where.getText().toString().startsWith("图书馆"));
        map.findViewById(R.id.map_info_btn).performClick();
        Intent info = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("80", info.getStringExtra("power"));
        shadowOf(map).receiveResult(info, Activity.RESULT_OK, new Intent());
        assertTrue(map.isFinishing());
    }

    @Test
    public void theFamilyPageShowsTheUsersNameAndTheMemberCount() throws Exception {
        WatchServer.Watch watch = boundWatch("W900");
        CSSManager.getIntance(RuntimeEnvironment.getApplication()).setDeviceAlias(watch.id, "妈妈");
        final UserActivity user = open(UserActivity.class, new Intent().putExtra("deviceId", watch.id));
        final android.widget.TextView count = user.findViewById(R.id.familyNum_txt);
        waitFor(() -> count.getText().toString().equals("1"));
        assertEquals("妈妈", ((android.widget.TextView) user.findViewById(R.id.deviceNickName_txt)).getText().toString());
    }

    @Test
    public void theQrPageShowsTheWatchCode() throws Exception {
        QRShowActivity qr = open(QRShowActivity.class, new Intent().putExtra("deviceCode", "W950"));
        final android.widget.ImageView image = qr.findViewById(R.id.qrshow_img);
        waitFor(() -> image.getDrawable() != null);
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        com.google.zxing.BinaryBitmap bits = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
        assertEquals("W950", new com.google.zxing.qrcode.QRCodeReader().decode(bits).getText());
    }
}
