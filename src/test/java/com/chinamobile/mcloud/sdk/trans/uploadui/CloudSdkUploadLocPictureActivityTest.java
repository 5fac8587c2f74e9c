package com.chinamobile.mcloud.sdk.trans.uploadui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** A local picture found in the MediaStore is picked on the upload page and lands in the chosen cloud folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSdkUploadLocPictureActivityTest {
    public static File picture; // the one picture the media store holds
    private CloudServer server;

    /** The device's media store holding one picture. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return cursor;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA: row[i] = picture.getPath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = picture.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = picture.length(); break;
                    default: row[i] = 1700000000L;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() throws InterruptedException {
        // the answers this test's screens asked for are handled before the server stops, not in the next test
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(com.obnolio.library.wrapper.retrofit.HttpAnswers.client(
                com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork.getInstance(), "mOkHttpClient"), false);
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000; // 20 s, as a loaded machine needs
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value.get();
    }

    private Application app;
    private byte[] bytes;

    /** Logs in and opens the picture page aimed at a personal folder, its media store holding one picture. */
    private CloudSdkUploadLocPictureActivity openPicker() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        McsLoginInfo info = new McsLoginInfo();
        info.passid = "13600000001";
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

        File camera = new File(app.getCacheDir(), "Camera");
        camera.mkdirs();
        picture = new File(camera, "beach.jpg");
        bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        Files.write(picture.toPath(), bytes);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        UploadFileParam param = new UploadFileParam();
        param.cloudType = 0;
        param.catalogId = "catalog-7";
        param.catalogName = "Holiday";
        Intent intent = new Intent(app, CloudSdkUploadLocPictureActivity.class).putExtra("INTENT_PARAM_CLASS", param);
        return Robolectric.buildActivity(CloudSdkUploadLocPictureActivity.class, intent).setup().get();
    }

    private void assertUploaded() throws InterruptedException {
        String id = await(() -> {
            String found = server.findContent("beach.jpg");
            return found != null && server.fileBytes(found).length == bytes.length ? found : null;
        });
        assertArrayEquals(bytes, server.fileBytes(id));
        assertEquals("catalog-7", server.contentCatalog(id));
    }

    @Test
    public void pickedPictureIsUploadedToTheChosenFolder() throws Exception {
        CloudSdkUploadLocPictureActivity activity = openPicker();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // a date row, then the picture
        RecyclerView.ViewHolder row = await(() -> list.findViewHolderForAdapterPosition(1));
        row.itemView.findViewById(R.id.img_select).performClick();
        activity.findViewById(R.id.tv_upload).performClick();
        assertUploaded();
    }

    @Test
    public void aPicturePickedAndOpenedIsUploadedFromItsDetailPage() throws Exception {
        CloudSdkUploadLocPictureActivity activity = openPicker();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder row = await(() -> list.findViewHolderForAdapterPosition(1));
        row.itemView.findViewById(R.id.img_select).performClick();
        Thread.sleep(900); // the page drops taps that come within 0.8 s of the last
        row.itemView.performClick(); // the picture itself opens its detail
        com.chinamobile.mcloud.community.activity.CloudSdkPicDetailUploadActivity detail = Robolectric.buildActivity(
                com.chinamobile.mcloud.community.activity.CloudSdkPicDetailUploadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        androidx.viewpager.widget.ViewPager pages = detail.findViewById(R.id.viewPage);
        assertEquals(1, pages.getAdapter().getCount());
        detail.findViewById(R.id.tv_upload).performClick();
        assertUploaded();
    }
}
