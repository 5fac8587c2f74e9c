package com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.activity.NewCloudBackupActivity;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Supplier;

import standin.mcs.McsStandIn;

/** The photo backup page, opened from the backup hub: a manual backup and the album auto backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageBackupActivityTest {
    private static File picture;

    /** The device's media store, holding one picture. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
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
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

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
    public void aManualBackupEndsOnThePageAndTheAutoBackupThenSendsANewPhoto() throws Exception {
        McsStandIn cloud = new McsStandIn();
        String url = cloud.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mcs_server_cfg_hidden", 0).edit()
                .putString("ose_url", url).putString("ose_url_https", url).commit();
        CloudSdkApplication.getInstance().init(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        McsThirdLoginRsp login = new McsThirdLoginRsp();
        login.account = "13800000000";
        login.token = "tok";
        CloudSdkAccountManager.saveUserInfo(login);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"); // the album synced by default
        camera.mkdirs();
        picture = new File(camera, "IMG_9.jpg");
        byte[] bytes = new byte[50_000];
        bytes[9] = 9;
        Files.write(picture.toPath(), bytes);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        CloudSdkJumpManager.getInstance().jumpBackupActivity(app);
        Activity hub = Robolectric.buildActivity(NewCloudBackupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        pause();
        hub.findViewById(R.id.backupimage).performClick();
        ImageBackupActivity page = Robolectric.buildActivity(ImageBackupActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        pause();
        page.findViewById(R.id.rl_manual_sync).performClick();
        Intent next = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(CloudSdkUploadLocPictureActivity.class.getName(), next.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CloudSdkUploadLocPictureActivity.class, next).setup().get();
        RecyclerView list = picker.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.recyclerView);
        RecyclerView.ViewHolder row = await(() -> list.hasPendingAdapterUpdates() ? null : list.findViewHolderForAdapterPosition(1));
        pause();
        row.itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.img_select).performClick();
        pause();
        picker.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.tv_upload).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        View backingUp = page.findViewById(R.id.tv_backuping);
        TextView tip = page.findViewById(R.id.tvTip);
        assertNotNull(await(() -> backingUp.getVisibility() == View.GONE
                && tip.getText().toString().equals("已备份1张，剩余0张未备份") ? tip : null)); // the end shows the count
        McsStandIn.Content held = cloud.contents.values().stream().filter(c -> c.name.equals("IMG_9.jpg")).findFirst().get();
        assertArrayEquals(bytes, held.bytes);

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = page.getComponentName(); // the page stays on top while the photo is taken
        shadowOf(page.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        pause();
        CheckedTextView auto = page.findViewById(R.id.check_auto_sync);
        auto.performClick();
        assertTrue(auto.isChecked());
        pause();
        byte[] fresh = new byte[30_000];
        fresh[3] = 3;
        File taken = new File(app.getCacheDir(), "IMG_10.jpg");
        Files.write(taken.toPath(), fresh);
        Files.move(taken.toPath(), new File(camera, taken.getName()).toPath()); // the camera moves the finished photo in
        McsStandIn.Content sent = await(() -> cloud.contents.values().stream()
                .filter(c -> c.name.equals("IMG_10.jpg") && c.received == c.size).findFirst().orElse(null));
        assertNotNull(sent);
        assertArrayEquals(fresh, sent.bytes);
    }
}
