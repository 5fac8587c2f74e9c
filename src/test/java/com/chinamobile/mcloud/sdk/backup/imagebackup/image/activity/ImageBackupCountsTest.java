package com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity.ImageBackupActivityTest.await;
import static com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity.ImageBackupActivityTest.pause;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.activity.NewCloudBackupActivity;
import com.chinamobile.mcloud.sdk.main.activity.CloudHomeTiles;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.cloud.CloudServer;
import standin.mcs.McsStandIn;

/**
 * The photo page's counts after a cloud login: the album's photos counted once each, and none left once the
 * automatic backup sent them; a closed page is told nothing more. A class of its own: the backup module keeps
 * its tasks, settings and network watch for the process, and a second test in one process would meet the first
 * one's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageBackupCountsTest {
    @Test
    public void thePageCountsEachPhotoOnceAndNoneLeftAfterTheAutoBackup() throws Exception {
        McsStandIn cloud = new McsStandIn();
        String url = cloud.start();
        CloudServer server = CloudSdkMainActivityTest.cloudLoginOnWifi(url, "13800000031");
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"); // the album synced by default
        camera.mkdirs();
        ImageBackupActivityTest.pictures.clear();
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg"}) {
            File picture = new File(camera, name);
            Files.write(picture.toPath(), new byte[40_000]);
            ImageBackupActivityTest.pictures.add(picture);
        }
        Robolectric.setupContentProvider(ImageBackupActivityTest.MediaProvider.class, MediaStore.AUTHORITY);

        Activity hub = Robolectric.buildActivity(NewCloudBackupActivity.class,
                CloudHomeTiles.tap("手机备份")).setup().get();
        pause();
        hub.findViewById(R.id.backupimage).performClick();
        ActivityController<ImageBackupActivity> opened = Robolectric.buildActivity(
                ImageBackupActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        ImageBackupActivity page = opened.get();
        TextView left = page.findViewById(R.id.tv_local_unsync_contact_count);
        await(() -> left.getText().toString().equals("2") ? left : null);
        assertEquals("2", left.getText().toString()); // the album's two photos, once each

        pause();
        page.findViewById(R.id.check_auto_sync).performClick(); // the automatic backup sends the album's photos
        TextView backedUp = page.findViewById(R.id.tv_synced_contact_count);
        assertNotNull(await(() -> cloud.contents.values().stream().filter(McsStandIn.Content::complete).count() == 2
                && backedUp.getText().toString().equals("2") ? cloud : null));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        opened.pause().stop().destroy(); // the page closed
        pause();
        hub.findViewById(R.id.backupcontacts).performClick(); // the contacts page, and back to the hub
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(page.getHandler().hasMessages(536871022)); // the hub's word to the backup pages skips the closed one
        pause();
        hub.findViewById(R.id.backupimage).performClick(); // the page again
        ImageBackupActivity again = Robolectric.buildActivity(ImageBackupActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        TextView nowLeft = again.findViewById(R.id.tv_local_unsync_contact_count);
        TextView nowBackedUp = again.findViewById(R.id.tv_synced_contact_count);
        await(() -> nowBackedUp.getText().toString().equals("2") && nowLeft.getText().toString().equals("0") ? nowLeft : null);
        assertEquals("2 backed up, 0 left", nowBackedUp.getText() + " backed up, " + nowLeft.getText() + " left");
        server.stop();
    }
}
