package com.chinamobile.mcloud.sdk.trans.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.model.Progress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** The transfer list shows the finished download under its header, with the transfer engine's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MSApplication joins the build with the app knot
public class TransManagerActivityTest {
    private CloudServer server;

    @After
    public void tearDown() throws InterruptedException {
        // the answers this test's screens asked for are handled before the server stops, not in the next test
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient"), false);
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        return await(value, 10000);
    }

    private static <T> T await(Supplier<T> value, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    /** Logs in to the cloud stand-in as a new user on Wi-Fi. */
    private Application login(String phone) throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        McsLoginInfo info = new McsLoginInfo();
        info.passid = phone;
        info.ssoToken = server.addUser(info.passid);
        info.pintype = 13L;
        AtomicReference<String> login = new AtomicReference<>();
        CloudSdkLoginManager.getInstance().login(info, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { }
            @Override public void onLoginSuccess() { login.set("ok"); }
            @Override public void onLoginFailed(int code, String message) { login.set(String.valueOf(code)); }
            @Override public void onLogin() { }
        });
        assertEquals("ok", await(login::get));
        return app;
    }

    /** The shown row of the list that names this file, or null. */
    private static android.view.View row(TransManagerActivity activity, String name) {
        for (ListView list : allLists(activity)) {
            if (!list.isShown()) continue;
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView shown = list.getChildAt(i).findViewById(R.id.tv_file_name);
                if (shown != null && name.equals(shown.getText().toString())) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether a row stands in the finished part of its list. */
    private static boolean finished(android.view.View row) {
        ListView list = (ListView) row.getParent();
        Object item = list.getAdapter().getItem(list.getPositionForView(row));
        return ((com.chinamobile.mcloud.sdk.trans.bean.TransListItemInfo) item).isTransferFinish();
    }

    private static String status(TransManagerActivity activity, String name) {
        android.view.View row = row(activity, name);
        return row == null ? null : ((android.widget.TextView) row.findViewById(R.id.tv_transfer_status)).getText().toString();
    }

    /** A tap on a row's pause/continue/retry button (it answers touches). */
    private static void tapStatus(TransManagerActivity activity, String name) throws InterruptedException {
        Thread.sleep(900); // the list drops taps that come quickly after the last
        android.view.View button = row(activity, name).findViewById(R.id.civ_status);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens the transfer list as the personal files' title bar does (the home page's personal cloud tile). */
    private TransManagerActivity openTransfers(Application app) throws Exception {
        return openTransfers(app, files -> { });
    }

    private static android.view.View transfersButton(String name, com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity files)
            throws ReflectiveOperationException {
        java.lang.reflect.Field button = com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar.class.getDeclaredField(name);
        button.setAccessible(true);
        return (android.view.View) button.get(files.mTitleBar);
    }

    /** The same, after doing something on the personal files first. */
    private TransManagerActivity openTransfers(Application app, java.util.function.Consumer<com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity> first)
            throws Exception {
        com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity files = Robolectric.buildActivity(
                com.chinamobile.mcloud.sdk.file.filelist.CloudSdkFileListActivity.class,
                com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles.tap("个人云")).setup().get();
        first.accept(files);
        Thread.sleep(900);
        transfersButton("rightSecondImg", files).performClick();
        return Robolectric.buildActivity(TransManagerActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aDownloadTheServerFailedShowsFailedIsRetriedAndDeleted() throws Exception {
        Application app = login("13700000001");
        String id = server.putFile("13700000001", "root", "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        server.failNextDownloads(1000);
        AtomicReference<Boolean> done = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().downloadFile(id, "plan.txt", done::set);
        await(() -> server.downloadRequests() > 0 ? "tried" : null);

        TransManagerActivity activity = openTransfers(app);
        activity.findViewById(R.id.ry_trans_tab_download).performClick();
        // the transfer client tries a failing request three times, 10 s apart, before it gives up
        String failed = await(() -> status(activity, "plan.txt") == null || status(activity, "plan.txt").contains("K/S") ? null : status(activity, "plan.txt"), 40000);
        assertEquals(false, failed.contains("K/S"));

        server.failNextDownloads(0);
        tapStatus(activity, "plan.txt"); // retry
        assertEquals("finished", await(() -> {
            Progress held = com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager.getInstance().getAll().stream()
                    .filter(p -> "plan.txt".equals(p.fileName)).findFirst().orElse(null);
            return held != null && held.status == Progress.FINISH ? "finished" : null;
        }));
        android.view.View row = await(() -> row(activity, "plan.txt") != null && finished(row(activity, "plan.txt")) ? row(activity, "plan.txt") : null);
        assertEquals(false, row.findViewById(R.id.progress_bar).isShown()); // a done row has no bar, and its size and date stand apart
        assertEquals(true, row.findViewById(R.id.tv_transfer_date).getLeft() > row.findViewById(R.id.tv_transfer_finish_size).getRight());
        android.widget.TextView empty = ((android.view.View) row.getParent().getParent()).findViewById(R.id.ly_trans_empty);
        row.findViewById(R.id.btn_del_swipe).performClick();
        assertEquals("deleted", await(() -> com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager.getInstance().getAll().isEmpty() ? "deleted" : null));
        assertEquals(true, await(() -> empty.isShown() ? empty.getText().length() > 0 : null)); // the empty list says so
    }

    /** Puts a picture of these bytes on the phone, uploads it from the personal files' upload window (its picture page) and opens the upload list. */
    private TransManagerActivity uploadAPicture(Application app, String name, byte[] bytes) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File picture = new java.io.File(app.getCacheDir(), "Camera/" + name);
        picture.getParentFile().mkdirs();
        java.nio.file.Files.write(picture.toPath(), bytes);
        com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivityTest.picture = picture;
        Robolectric.setupContentProvider(com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivityTest.MediaProvider.class,
                android.provider.MediaStore.AUTHORITY);
        TransManagerActivity activity = openTransfers(app, files -> {
            try {
                transfersButton("rightFirstImg", files).performClick();
                Thread.sleep(900);
                shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_upload_picture).performClick();
                com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity picker = Robolectric.buildActivity(
                        com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
                androidx.recyclerview.widget.RecyclerView pictures = picker.findViewById(R.id.recyclerView);
                await(() -> pictures.findViewHolderForAdapterPosition(1)).itemView.findViewById(R.id.img_select).performClick();
                picker.findViewById(R.id.tv_upload).performClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        activity.findViewById(R.id.ry_trans_tab_upload).performClick();
        return activity;
    }

    @Test
    public void anUploadIsPausedResumedAndDeletedInTheList() throws Exception {
        Application app = login("13700000002");
        server.failNextUploads(1000); // the upload keeps being retried, and is paused meanwhile
        TransManagerActivity activity = uploadAPicture(app, "wave.jpg", new byte[]{7, 8, 9});
        await(() -> row(activity, "wave.jpg"));
        tapStatus(activity, "wave.jpg"); // pause
        assertEquals("已暂停", await(() -> "已暂停".equals(status(activity, "wave.jpg")) ? "已暂停" : null));

        server.failNextUploads(0);
        tapStatus(activity, "wave.jpg"); // go on
        String uploaded = await(() -> server.findContent("wave.jpg") != null && server.fileBytes(server.findContent("wave.jpg")).length == 3
                ? server.findContent("wave.jpg") : null, 30000);
        android.view.View row = await(() -> row(activity, "wave.jpg") != null && finished(row(activity, "wave.jpg")) ? row(activity, "wave.jpg") : null);
        row.findViewById(R.id.btn_del_swipe).performClick();
        assertEquals("deleted", await(() -> com.chinamobile.mcloud.sdk.trans.okgo.db.UploadManager.getInstance().getAll().isEmpty() ? "deleted" : null));
        assertEquals(3, server.fileBytes(uploaded).length); // the cloud keeps the file
    }

    @Test
    public void anUploadTriedThreeTimesShowsItsTrueSize() throws Exception {
        Application app = login("13700000003");
        server.failNextUploads(3); // the transfer client sends the bytes three times, 10 s apart, before it gives up
        TransManagerActivity activity = uploadAPicture(app, "tide.jpg", new byte[2048]);
        Progress failed = await(() -> com.chinamobile.mcloud.sdk.trans.okgo.db.UploadManager.getInstance().getAll().stream()
                .filter(p -> "tide.jpg".equals(p.fileName) && p.status == Progress.ERROR).findFirst().orElse(null), 40000);
        assertEquals(2048, failed.currentSize);
        android.widget.TextView sizes = await(() -> row(activity, "tide.jpg")).findViewById(R.id.tv_transfer_percent);
        await(() -> "2K/2K".equals(sizes.getText().toString()) ? sizes : null);
        assertEquals("2K/2K", sizes.getText().toString());
    }

    private static java.util.List<ListView> allLists(TransManagerActivity activity) {
        java.util.List<ListView> lists = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof ListView) lists.add((ListView) v);
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return lists;
    }
}
