package com.chinamobile.mcloud.sdk.backup.wechat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.activity.NewCloudBackupActivity;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import standin.cloud.CloudServer;
import standin.mcs.McsStandIn;

/** The WeChat backup screen, after a cloud login from the home page's backup tile and the hub's WeChat row: its default cloud folder and its auto backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeChatBackupActivityTest {

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return value.get();
    }

    /** The user waits before the next tap (the SDK drops taps that come within 0.8 s of the last). */
    private static void pause() throws InterruptedException {
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theScreenMakesItsCloudFolderAndItsAutoBackupSendsEachNewWechatFileOnce() throws Exception {
        McsStandIn cloud = new McsStandIn();
        String url = cloud.start();
        CloudServer server = CloudSdkMainActivityTest.cloudLoginOnWifi(url, "13800000041");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] bytes = new byte[60_000];
        bytes[5] = 5;
        File received = new File(WechatLocalFileFilterUtils.path, "photo7.jpg"); // a picture WeChat saved
        received.getParentFile().mkdirs();
        Files.write(received.toPath(), bytes);

        Activity hub = Robolectric.buildActivity(NewCloudBackupActivity.class, CloudHomeTiles.tap("手机备份")).setup().get();
        pause();
        hub.findViewById(R.id.backup_wechat_rl).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(WeChatBackupActivity.class.getName(), open.getComponent().getClassName());
        WeChatBackupActivity page = Robolectric.buildActivity(WeChatBackupActivity.class, open).setup().get();
        pause();

        page.findViewById(R.id.rl_wechat_file_backup_path).performClick(); // no folder yet: the screen makes it
        String[] folder = await(() -> cloud.catalogs.values().stream().findFirst().orElse(null));
        assertNotNull(folder);
        assertEquals(page.getString(R.string.wechat_backup_defalut_folder_name), folder[1]);
        Intent list = await(() -> shadowOf(app).peekNextStartedActivity());
        assertEquals(folder[1], ((McsCatalogInfo) list.getSerializableExtra("INTENT_PARAM_CLASS")).catalogName);

        pause();
        page.findViewById(R.id.btn_open_auto_backup).performClick();
        McsStandIn.Content sent = await(() -> cloud.contents.values().stream()
                .filter(c -> c.name.equals("photo7.jpg") && c.received == c.size).findFirst().orElse(null));
        assertNotNull(sent);
        assertArrayEquals(bytes, sent.bytes);
        TextView tip = page.findViewById(R.id.tv_backup_status_tip);
        assertNotNull(await(() -> tip.getText().toString().startsWith("已备份1个文件") ? tip : null)); // the end shown

        for (int i = 8; i <= 9; i++) { // two more pictures saved: each is a change of the folder
            byte[] more = new byte[50_000];
            more[1] = (byte) i;
            Files.write(new File(WechatLocalFileFilterUtils.path, "photo" + i + ".jpg").toPath(), more);
        }
        await(() -> cloud.contents.values().stream().filter(McsStandIn.Content::complete).count() == 3
                && tip.getText().toString().startsWith("已备份") && !tip.getText().toString().startsWith("已备份1个文件") ? tip : null);
        assertEquals("已备份2个文件", tip.getText().toString().substring(0, "已备份2个文件".length())); // the end of the new files' backup
        assertEquals(List.of("photo7.jpg", "photo8.jpg", "photo9.jpg"), // each sent once
                cloud.contents.values().stream().map(c -> c.name).sorted().collect(Collectors.toList()));
        server.stop();
    }
}
