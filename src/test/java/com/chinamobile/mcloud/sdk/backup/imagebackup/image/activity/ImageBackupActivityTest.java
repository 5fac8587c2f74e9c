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
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkChoosePictureAlbumActivity;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import standin.mcs.McsStandIn;

/** The photo backup page, opened from the backup hub: a manual backup and the album auto backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageBackupActivityTest {
    static final List<File> pictures = new ArrayList<>();

    /** The device's media store, holding the pictures in the list. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File picture : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? pictures : new ArrayList<File>()) {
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

    static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return value.get();
    }

    /** The user waits before the next tap (the SDK drops taps that come within 0.8 s of the last). */
    static void pause() throws InterruptedException {
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aManualBackupEndsOnThePageAndTheAutoBackupThenSendsANewPhotoOfAChosenAlbum() throws Exception {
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
        File picture = new File(camera, "IMG_9.jpg");
        byte[] bytes = new byte[50_000];
        bytes[9] = 9;
        Files.write(picture.toPath(), bytes);
        pictures.add(picture);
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
        TextView backedUp = page.findViewById(R.id.tv_synced_contact_count);
        TextView left = page.findViewById(R.id.tv_local_unsync_contact_count);
        assertNotNull(await(() -> backingUp.getVisibility() == View.GONE && backedUp.getText().toString().equals("1")
                && left.getText().toString().equals("0") ? left : null)); // the end shows the counts
        McsStandIn.Content held = cloud.contents.values().stream().filter(c -> c.name.equals("IMG_9.jpg")).findFirst().get();
        assertArrayEquals(bytes, held.bytes);

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = page.getComponentName(); // the page stays on top while the photo is taken
        shadowOf(page.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        pause();
        CheckedTextView auto = page.findViewById(R.id.check_auto_sync);
        auto.performClick();
        assertTrue(auto.isChecked());
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Saved"); // another album on the phone
        saved.mkdirs();
        File old = new File(saved, "SAVED_1.jpg");
        Files.write(old.toPath(), new byte[20_000]);
        pictures.add(old);
        pause();
        page.findViewById(R.id.rl_select_Directory).performClick();
        Intent choose = shadowOf(page).peekNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(CloudSdkChoosePictureAlbumActivity.class, choose).setup().get();
        RecyclerView albums = chooser.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.recyclerView);
        RecyclerView.ViewHolder album = await(() -> albums.getAdapter() == null || albums.hasPendingAdapterUpdates()
                ? null : albums.findViewHolderForAdapterPosition(1));
        assertEquals("Saved", ((TextView) album.itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.tv_name)).getText().toString());
        album.itemView.performClick();
        pause();
        chooser.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.ly_choose).performClick();
        request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        pause();
        byte[] fresh = new byte[30_000];
        fresh[3] = 3;
        File taken = new File(app.getCacheDir(), "IMG_10.jpg");
        Files.write(taken.toPath(), fresh);
        Files.move(taken.toPath(), new File(saved, taken.getName()).toPath()); // a photo saved into the chosen album
        McsStandIn.Content sent = await(() -> cloud.contents.values().stream()
                .filter(c -> c.name.equals("IMG_10.jpg") && c.received == c.size).findFirst().orElse(null));
        assertNotNull(sent);
        assertArrayEquals(fresh, sent.bytes);
    }
}
