package com.chinamobile.mcloud.sdk.trans.uploadui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.common.activity.sharegroup.CloudSdkChooseGroupFilePathActivity;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/**
 * Local videos, music and documents found in the MediaStore are picked on their upload pages (the
 * album choosers switch the folder shown) and land in the chosen personal or share-group folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSdkUploadLocMediaTest {
    /** Rows of the device's media store: content uri, file, mime type. */
    public static final List<Object[]> ROWS = new ArrayList<>();
    private static final String GROUP_ROOT = "00019700101000000001/00019700101000000216/";
    private CloudServer server;
    private Application app;
    private String account;

    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] stored : ROWS) {
                File file = (File) stored[1];
                if (!uri.equals(stored[0]) || args != null && !Arrays.asList(args).contains(stored[2])) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                        case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                        default: row[i] = 1700000000L;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        McsLoginInfo info = new McsLoginInfo();
        account = info.passid = String.format("137%08d", System.nanoTime() % 100000000L);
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
        ROWS.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws InterruptedException {
        // the answers this test's screens asked for are handled before the server stops, not in the next test
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient"), false);
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets a frame lay the lists out
            Thread.sleep(20);
        }
        return value.get();
    }

    /** The user waits before the next tap (the SDK drops taps that come within 0.8 s of the last). */
    private static void pause() throws InterruptedException {
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private byte[] addMedia(Uri uri, String folder, String name, String mime) throws Exception {
        File dir = new File(app.getCacheDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] bytes = (name + " " + account).getBytes();
        Files.write(file.toPath(), bytes);
        ROWS.add(new Object[]{uri, file, mime});
        return bytes;
    }

    private String uploaded(String name, int size) throws InterruptedException {
        return await(() -> {
            String found = server.findContent(name);
            return found != null && server.fileBytes(found).length == size ? found : null;
        });
    }

    private static RecyclerView.ViewHolder row(Activity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return await(() -> {
            if (list.hasPendingAdapterUpdates()) {
                return null;
            }
            list.scrollToPosition(position); // the user scrolls to a row below the screen's end
            return list.findViewHolderForAdapterPosition(position);
        });
    }

    /** The page's request to another screen, run as that screen; the page gets its result back. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void answer(Activity from, Activity chooser) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void videoOfTheChosenAlbumIsUploaded() throws Exception {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        addMedia(videos, "Camera", "party.mp4", "video/mp4");
        byte[] bytes = addMedia(videos, "Trips", "river.mp4", "video/mp4");
        CloudSdkUploadLocVideoActivity page = Robolectric.buildActivity(CloudSdkUploadLocVideoActivity.class,
                new Intent(app, CloudSdkUploadLocVideoActivity.class)).setup().get();
        row(page, 1);
        TextView title = ((CloudSdkTitleBar) page.findViewById(R.id.titleBar)).getTvTitle();
        assertEquals("Camera", title.getText().toString());
        title.performClick();
        CloudSdkChooseVideoAlbumActivity albums = open(page, CloudSdkChooseVideoAlbumActivity.class);
        row(albums, 1).itemView.performClick();
        answer(page, albums);
        assertEquals("Trips", title.getText().toString());

        pause();
        row(page, 1).itemView.findViewById(R.id.img_select).performClick();
        pause();
        page.findViewById(R.id.tv_upload).performClick();
        String id = uploaded("river.mp4", bytes.length);
        assertArrayEquals(bytes, server.fileBytes(id));
        assertEquals(server.userId(account) + "00019700101000000044", server.contentCatalog(id)); // the user's 手机视频
        assertTrue(page.isFinishing());
    }

    @Test
    public void pictureAlbumChooserSwitchesTheFolderShown() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        addMedia(images, "Camera", "cat.jpg", "image/jpeg");
        addMedia(images, "Screenshots", "chart.png", "image/png");
        CloudSdkUploadLocPictureActivity page = Robolectric.buildActivity(CloudSdkUploadLocPictureActivity.class,
                new Intent(app, CloudSdkUploadLocPictureActivity.class)).setup().get();
        row(page, 1);
        ((CloudSdkTitleBar) page.findViewById(R.id.titleBar)).getTvTitle().performClick();
        CloudSdkChoosePictureAlbumActivity albums = open(page, CloudSdkChoosePictureAlbumActivity.class);
        row(albums, 1).itemView.performClick();
        answer(page, albums);

        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount()); // the day, then its one picture
        pause();
        row(page, 1).itemView.findViewById(R.id.img_select).performClick();
        pause();
        page.findViewById(R.id.tv_upload).performClick();
        assertTrue(uploaded("chart.png", ("chart.png " + account).length()) != null);
    }

    @Test
    public void musicIsUploadedToANewShareGroupFolder() throws Exception {
        byte[] bytes = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3", "audio/mpeg");
        String group = server.addGroup("Choir", account);
        UploadFileParam param = new UploadFileParam();
        param.cloudType = 1;
        param.groupId = group;
        param.groupName = "Choir";
        param.catalogId = group;
        param.catalogName = "Choir";
        param.fullCatalogIdPath = GROUP_ROOT + group;
        CloudSdkUploadLocMusicActivity page = Robolectric.buildActivity(CloudSdkUploadLocMusicActivity.class,
                new Intent(app, CloudSdkUploadLocMusicActivity.class).putExtra("INTENT_PARAM_CLASS", param)).setup().get();
        row(page, 0).itemView.performClick();

        page.findViewById(R.id.layout_dir_path).performClick();
        CloudSdkChooseGroupFilePathActivity picker = open(page, CloudSdkChooseGroupFilePathActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout buttons = (LinearLayout) ((LinearLayout) picker.findViewById(
                com.chinamobile.mcloud.sdk.common.R.id.btm_select_menu)).getChildAt(1);
        buttons.getChildAt(0).performClick(); // new folder
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.chinamobile.mcloud.sdk.common.R.id.edit_name)).setText("Songs");
        dialog.findViewById(com.chinamobile.mcloud.sdk.common.R.id.btn_confirm_positive).performClick();
        String folder = await(() -> server.findCatalog("Songs"));
        await(() -> folder.equals(picker.mFilePathLayout.getCurrentCategoryId()) ? folder : null);
        buttons.getChildAt(1).performClick(); // confirm
        answer(page, picker);
        assertEquals("Songs", ((TextView) page.findViewById(R.id.tv_dir_path)).getText().toString());

        pause();
        page.findViewById(R.id.tv_upload).performClick();
        String id = uploaded("song.mp3", bytes.length);
        assertEquals(GROUP_ROOT + group + "/" + folder, server.contentCatalog(id));
    }

    @Test
    public void groupPickerRefusesANonMember() throws Exception {
        String group = server.addGroup("Others", "13900000000");
        Robolectric.buildActivity(CloudSdkChooseGroupFilePathActivity.class, new Intent(app, CloudSdkChooseGroupFilePathActivity.class)
                .putExtra(CloudSdkChooseGroupFilePathActivity.INTENT_GROUP_ID, group)).setup();
        assertEquals("该用户不是这个用户群组的成员或群主", await(ShadowToast::getTextOfLatestToast));
        assertEquals(null, server.findCatalog("Others"));
    }

    @Test
    public void documentOfTheChosenTypeIsUploaded() throws Exception {
        Uri files = MediaStore.Files.getContentUri("external");
        addMedia(files, "Download", "notes.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        byte[] bytes = addMedia(files, "Download", "plan.pdf", "application/pdf");
        addMedia(files, "Download", "logo.png", "image/png");
        CloudSdkUploadLocFileActivity page = Robolectric.buildActivity(CloudSdkUploadLocFileActivity.class,
                new Intent(app, CloudSdkUploadLocFileActivity.class)).setup().get();
        row(page, 1);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount()); // documents only
        page.findViewById(R.id.filter_pdf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        row(page, 0).itemView.performClick();

        pause();
        page.findViewById(R.id.tv_upload).performClick();
        String id = uploaded("plan.pdf", bytes.length);
        assertEquals(server.userId(account) + "00019700101000000001", server.contentCatalog(id)); // the user's root
        assertEquals(null, server.findContent("notes.docx"));
    }
}
