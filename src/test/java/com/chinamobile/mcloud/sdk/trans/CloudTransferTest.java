package com.chinamobile.mcloud.sdk.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** Downloads and uploads through the SDK's public API and transfer engine, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MSApplication joins the build with the app knot
public class CloudTransferTest {
    private static final String USER = "13900000001";
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        McsLoginInfo info = new McsLoginInfo();
        info.passid = USER;
        info.ssoToken = server.addUser(USER);
        info.pintype = 13L;
        AtomicReference<String> result = new AtomicReference<>();
        CloudSdkLoginManager.getInstance().login(info, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { }
            @Override public void onLoginSuccess() { result.set("ok"); }
            @Override public void onLoginFailed(int code, String message) { result.set(String.valueOf(code)); }
            @Override public void onLogin() { }
        });
        assertEquals("ok", await(result::get, 10));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the value is there. */
    private static <T> T await(Supplier<T> value, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    @Test
    public void downloadFetchesTheCloudFileIntoTheDownloadFolder() throws Exception {
        byte[] bytes = "report of the week".getBytes(StandardCharsets.UTF_8);
        String id = server.putFile(USER, CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT, "week.txt", bytes);
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadFile(id, "week.txt", done::set);
        assertEquals(Boolean.TRUE, await(done::get, 10));
        assertArrayEquals(bytes, Files.readAllBytes(new File(Constant.MCS_DOWNLOAD_PATH, "week.txt").toPath()));
    }

    @Test
    public void shareGroupDownloadAsksTheGroupServiceForTheAddressOfAMembersFileOnly() throws Exception {
        byte[] bytes = "group minutes".getBytes(StandardCharsets.UTF_8);
        String group = server.addGroup("Choir", USER);
        String path = "00019700101000000001/00019700101000000216/" + group;
        String id = server.putFile(USER, path, "minutes.txt", bytes);
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadShareGroupFile(group, path, id, "minutes.txt", done::set);
        assertEquals(Boolean.TRUE, await(done::get, 10));
        assertArrayEquals(bytes, Files.readAllBytes(new File(Constant.MCS_DOWNLOAD_PATH, "minutes.txt").toPath()));

        String band = server.addGroup("Band", "13000000009"); // a group the user is not in
        String theirs = server.putFile("13000000009", "00019700101000000001/00019700101000000216/" + band, "set.txt", bytes);
        AtomicReference<Boolean> refused = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadShareGroupFile(band, "00019700101000000001/00019700101000000216/" + band, theirs, "set.txt", refused::set);
        assertEquals(Boolean.FALSE, await(refused::get, 10));
    }

    @Test
    public void failedDownloadIsRetried() throws Exception {
        byte[] bytes = "second try".getBytes(StandardCharsets.UTF_8);
        String id = server.putFile(USER, CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT, "retry.txt", bytes);
        server.failNextDownloads(1);
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadFile(id, "retry.txt", done::set);
        assertEquals(Boolean.TRUE, await(done::get, 30));
        assertEquals(2, server.downloadRequests());
        assertArrayEquals(bytes, Files.readAllBytes(new File(Constant.MCS_DOWNLOAD_PATH, "retry.txt").toPath()));
    }

    @Test
    public void aFinishedDownloadIsNotFetchedAgainWhenWifiComesBack() throws Exception {
        String id = server.putFile(USER, CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT, "once.txt", "once".getBytes(StandardCharsets.UTF_8));
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadFile(id, "once.txt", done::set);
        assertEquals(Boolean.TRUE, await(done::get, 10));
        com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload downloads = com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload.getInstance();
        await(() -> downloads.isRunning() ? null : "idle", 10);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        java.util.concurrent.ThreadPoolExecutor resumer = (java.util.concurrent.ThreadPoolExecutor) com.chinamobile.mcloud.sdk.trans.download.DownLoadUtil.mDownloadFixedExecutor;
        long resumed = resumer.getCompletedTaskCount();
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)); // Wi-Fi is back: unfinished downloads go on
        await(() -> resumer.getCompletedTaskCount() > resumed && !downloads.isRunning() ? "settled" : null, 10);
        assertEquals(1, server.downloadRequests());
    }

    @Test
    public void downloadOfAMissingFileFails() throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadFile("no-such-id", "gone.txt", done::set);
        assertEquals(Boolean.FALSE, await(done::get, 10));
    }

    @Test
    public void uploadSendsTheLocalFileToTheChosenCatalog() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(local.toPath(), bytes);
        AtomicReference<McsContentInfo> uploaded = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().uploadFile("catalog-1", local.getPath(), (ok, info) -> uploaded.set(ok ? info : new McsContentInfo()));
        McsContentInfo info = await(uploaded::get, 10);
        assertNotNull(info.contentID);
        assertArrayEquals(bytes, server.fileBytes(info.contentID));

        AtomicReference<java.util.List<com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo>> files = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().getFileDisk(1, 20, "catalog-1", (ok, catalogs, contents) -> files.set(contents));
        assertEquals("photo.jpg", await(files::get, 10).get(0).catalogName);
    }

    @Test
    public void expiredTokenReplyLogsTheUserOut() throws Exception {
        server.expireTokens();
        AtomicReference<Boolean> result = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().getFileDiskInfo((ok, free, total) -> result.set(ok));
        assertFalse(await(result::get, 10));
        assertEquals("", await(() -> CloudSdkAccountManager.getUserInfo().getToken() == null ? "" : null, 10));
    }
}
