package com.chinamobile.mcloud.sdk.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupConfig;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatFileObserverManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocFileActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocMediaTest;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.huawei.mcs.base.config.McsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import standin.mcs.McsStandIn;

/** The SDK home page, as the cloud tile opens it: cloud login, then the jump manager's route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSdkMainActivityTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // the answers this test's screens asked for are handled before the server stops, not in the next test
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient"), false);
        CloudSdkLoginManager.getInstance().loginOut();
        server.stop();
    }

    /**
     * Starts the cloud stand-in, points the SDK at it and the backup's MCS layer at the MCS stand-in's address, on
     * Wi-Fi, and logs in there; answers the cloud stand-in.
     */
    public static CloudServer cloudLoginOnWifi(String mcsUrl, String phone) throws Exception {
        CloudServer server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mcs_server_cfg_hidden", 0).edit()
                .putString("ose_url", mcsUrl).putString("ose_url_https", mcsUrl).commit();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        cloudLogin(server, phone);
        return server;
    }

    /** What CloudLoginHelper does with the app's token: the cloud login, to the cloud stand-in. */
    public static void cloudLogin(CloudServer server, String phone) throws Exception {
        McsLoginInfo info = new McsLoginInfo();
        info.passid = phone;
        info.ssoToken = server.addUser(phone);
        info.versionCode = "560";
        info.clientType = "669";
        info.pintype = 13L;
        info.channel = "10218000";
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        CloudSdkLoginManager.getInstance().login(info, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { done.complete(false); }
            @Override public void onLoginSuccess() { done.complete(true); }
            @Override public void onLoginFailed(int code, String message) { done.complete(false); }
            @Override public void onLogin() { }
        });
        assertTrue(done.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void afterCloudLoginTheHomePageShowsItsTilesAndTheAccountPanel() throws Exception {
        cloudLogin(server, "13800000021");
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudSdkMainActivity.class.getName(), opened.getComponent().getClassName());

        CloudSdkMainActivity home = Robolectric.buildActivity(CloudSdkMainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = home.findViewById(R.id.functionRecyclerView);
        List<String> names = new ArrayList<>();
        View mine = null;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView name = tiles.getChildAt(i).findViewById(R.id.tv_name);
            names.add(name.getText().toString());
            if ("我的".equals(name.getText().toString())) {
                mine = tiles.getChildAt(i);
            }
        }
        assertEquals(List.of("个人云", "家庭云", "共享群", "手机备份", "会员中心", "我的"), names);

        Thread.sleep(900); // the SDK drops taps that come within 0.8 s of the last, an earlier test's too
        mine.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView account = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().findViewById(R.id.tvAccount) != null)
                .map(f -> (TextView) f.getView().findViewById(R.id.tvAccount)).findFirst().orElse(null);
        assertNotNull(account);
        assertEquals("138****0021", account.getText().toString());
        TextView space = ((android.view.View) account.getParent()).getRootView().findViewById(R.id.tvPersonalCount);
        for (int i = 0; i < 1000 && !"0B/1GB".equals(space.getText().toString()); i++) { // 20 s; the cloud's 1 GB drive, none of it used
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0B/1GB", space.getText().toString());
    }

    /** Waits up to 20 s for a value that the screens bring. */
    private static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // lets a frame lay the lists out
            Thread.sleep(20);
        }
        return value.get();
    }

    /** The row of a list that shows this name in its view of that id. */
    private static View row(android.app.Activity page, int list, int name, String shown) throws InterruptedException {
        RecyclerView rows = page.findViewById(list);
        View found = await(() -> {
            for (int i = 0; i < rows.getChildCount() && !rows.hasPendingAdapterUpdates(); i++) {
                TextView text = rows.getChildAt(i).findViewById(name);
                if (text != null && shown.contentEquals(text.getText())) return rows.getChildAt(i);
            }
            return null;
        });
        assertNotNull(shown, found);
        return found;
    }

    /** Taps the upload icon, then the upload window's entry of that id, and opens the page it starts. */
    private static <T extends android.app.Activity> T uploadPage(CloudSdkMainActivity home, View upload, int entry, Class<T> page) throws InterruptedException {
        Thread.sleep(900); // the SDK drops taps that come within 0.8 s of the last
        upload.performClick();
        Thread.sleep(900);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for every row of the personal files
    public void theTitleBarsIconsUploadIntoTheFoldersListedMakeAFolderAndOpenTheTransferList() throws Exception {
        cloudLogin(server, "13800000023");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File camera = new File(app.getCacheDir(), "Camera"), download = new File(app.getCacheDir(), "Download"); // the device's media store
        camera.mkdirs();
        download.mkdirs();
        java.nio.file.Files.write(new File(camera, "beach.jpg").toPath(), new byte[]{1, 2});
        java.nio.file.Files.write(new File(download, "plan.pdf").toPath(), new byte[]{3});
        CloudSdkUploadLocMediaTest.ROWS.clear();
        CloudSdkUploadLocMediaTest.ROWS.add(new Object[]{android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "beach.jpg"), "image/jpeg"});
        CloudSdkUploadLocMediaTest.ROWS.add(new Object[]{android.provider.MediaStore.Files.getContentUri("external"), new File(download, "plan.pdf"), "application/pdf"});
        Robolectric.setupContentProvider(CloudSdkUploadLocMediaTest.MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        CloudSdkMainActivity home = Robolectric.buildActivity(CloudSdkMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup bar = home.findViewById(R.id.titleBar);
        View upload = bar.getChildAt(5), transfers = bar.getChildAt(6); // the first and second icons
        assertTrue(upload.isShown() && transfers.isShown());

        CloudSdkUploadLocPictureActivity pictures = uploadPage(home, upload, R.id.ll_upload_picture, CloudSdkUploadLocPictureActivity.class);
        RecyclerView picked = pictures.findViewById(R.id.recyclerView);
        await(() -> picked.findViewHolderForAdapterPosition(1)).itemView.findViewById(R.id.img_select).performClick(); // the day's row, then its picture
        Thread.sleep(900);
        pictures.findViewById(R.id.tv_upload).performClick();
        CloudSdkUploadLocFileActivity documents = uploadPage(home, upload, R.id.ll_upload_file, CloudSdkUploadLocFileActivity.class);
        row(documents, R.id.recyclerView, R.id.tv_name, "plan.pdf").performClick();
        Thread.sleep(900);
        documents.findViewById(R.id.tv_upload).performClick();
        transfers.performClick();
        assertEquals(com.chinamobile.mcloud.sdk.trans.activity.TransManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(900);
        upload.performClick(); // a new folder, which the dialog makes in the drive's root
        Thread.sleep(900);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_newfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog naming = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) naming.findViewById(R.id.edit_content)).setText("Trips");
        Thread.sleep(900);
        naming.findViewById(R.id.tv_sure).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity()); // the new folder's page
        assertEquals(com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        await(() -> server.findContent("beach.jpg") != null && server.findContent("plan.pdf") != null ? "sent" : null);
        com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity files = Robolectric.buildActivity(
                com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity.class, CloudHomeTiles.tap("个人云")).setup().get();
        row(files, R.id.recyclerview_file_list, R.id.tv_item_name, "plan.pdf"); // the document in the root
        Thread.sleep(900);
        row(files, R.id.recyclerview_file_list, R.id.tv_item_name, "手机图片").performClick();
        row(files, R.id.recyclerview_file_list, R.id.tv_item_name, "beach.jpg"); // the picture in 手机图片
        com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity again = Robolectric.buildActivity(
                com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity.class, CloudHomeTiles.tap("个人云")).setup().get();
        Thread.sleep(900);
        row(again, R.id.recyclerview_file_list, R.id.tv_item_name, "Trips").performClick(); // the new folder, listed in the root, opens
        assertEquals("in", await(() -> again.mFilePathLayout.getCurrentCategoryId().equals(server.findCatalog("Trips")) ? "in" : null));
        Thread.sleep(900);
        again.mTitleBar.getChildAt(0).performClick(); // the bar's back: the root lists the folder again
        row(again, R.id.recyclerview_file_list, R.id.tv_item_name, "Trips");
    }

    @Test
    public void theStorageDialogBeforeAnUploadPageAsksForStorage() throws Exception {
        cloudLogin(server, "13800000024");
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        CloudSdkMainActivity home = Robolectric.buildActivity(CloudSdkMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(900);
        ((android.view.ViewGroup) home.findViewById(R.id.titleBar)).getChildAt(5).performClick(); // upload
        Thread.sleep(900);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag(String.valueOf(home.hashCode())))
                .getView().findViewById(R.id.dialog_tv_right).performClick();
        assertArrayEquals(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aNewWechatFileIsBackedUpFromTheHomePage() throws Exception {
        McsStandIn mcs = new McsStandIn();
        String url = mcs.start();
        McsConfig.setString("addr_rif", url);
        McsConfig.setString("addr_rif_https", url);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        cloudLogin(server, "13800000022");
        McsConfig.setString("user_account", "13800000022");
        McsConfig.setString("user_token", "tok");
        WeChatBackupConfig.setHasOpenAutoBackup(app, true);
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        Robolectric.buildActivity(CloudSdkMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        new File(WechatLocalFileFilterUtils.path).mkdirs();
        WeChatFileObserverManager.getInstance().startWatch(WechatLocalFileFilterUtils.path, null, app);

        byte[] data = "a file saved from a chat".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(WechatLocalFileFilterUtils.path, "notes.txt"))) {
            out.write(data);
        }
        McsStandIn.Content held = null;
        for (int i = 0; i < 2000 && held == null; i++) { // 20 s, as a loaded machine needs
            Thread.sleep(10); // the folder watch, the scan and the upload run on their own threads
            shadowOf(Looper.getMainLooper()).idle();
            held = mcs.contents.values().stream().filter(c -> c.name.equals("notes.txt") && c.complete())
                    .findFirst().orElse(null);
        }
        assertNotNull(held);
        assertArrayEquals(data, held.bytes);
        WeChatFileObserverManager.getInstance().stopWatch(WechatLocalFileFilterUtils.path);
    }
}
