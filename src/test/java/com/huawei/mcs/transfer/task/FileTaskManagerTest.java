package com.huawei.mcs.transfer.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.mcs.McsStandIn;

/** Upload and download tasks of FileTaskManager against the MCS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileTaskManagerTest {
    private static final McsStandIn cloud = new McsStandIn();
    private static String url;
    /** The manager is one for the process, and takes its call-back once: these are the current test's. */
    private static final List<McsEvent> events = new ArrayList<>();
    private static CountDownLatch done;
    private static Runnable onProgress;
    /** When a transfer, of this test or an earlier one, last reported its progress. */
    private static volatile long lastReport;

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = cloud.start();
        }
        McsContextHolder.init(RuntimeEnvironment.getApplication());
        wifi(true);
        McsConfig.setString("AppChannel", "10000023"); // as BackupApplication.init sets it
        McsConfig.setString("addr_rif", url);
        McsConfig.setString("addr_rif_https", url);
        McsConfig.setString("user_account", "13800000000");
        McsConfig.setString("user_token", "tok");
    }

    /** A task a failed test leaves in the manager would run in the next test (resumeAll starts them all) and end its wait. */
    @After
    public void tearDown() {
        TransNode[] left = FileTaskManager.getInstance().getCurrentTasks();
        if (left != null && left.length > 0) {
            FileTaskManager.getInstance().deleteTask(java.util.Arrays.stream(left).map(n -> n.id).toArray(String[]::new));
        }
    }

    /** The device's active network: Wi-Fi, or the mobile network. */
    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED));
    }

    private void init() {
        init(FileTaskManager.getInstance());
    }

    private void init(com.huawei.mcs.cloud.trans.task.TransTask manager) {
        synchronized (events) {
            events.clear();
        }
        done = new CountDownLatch(1);
        onProgress = null;
        manager.init(FileTaskManagerTest.class, (invoker, operation, event, info, nodes) -> {
            synchronized (events) {
                events.add(event);
            }
            if (event == McsEvent.progress) {
                lastReport = System.currentTimeMillis();
            }
            if (event == McsEvent.progress && onProgress != null) {
                onProgress.run();
            }
            if (event == McsEvent.success || event == McsEvent.error) {
                done.countDown();
            }
            return 0;
        });
    }

    private static McsStandIn.Content held(String name) {
        return cloud.contents.values().stream().filter(c -> c.name.equals(name)).findFirst().get();
    }

    private static File localFile(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void uploadTaskSendsTheFileToTheCloud() throws Exception {
        byte[] data = new byte[300_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        File file = localFile("upload.bin", data);
        init();
        FileNode node = new FileNode(file);
        node.localPath = file.getPath();
        node.parentId = "root";
        TransNode[] tasks = FileTaskManager.getInstance().addUploadTasks(new FileNode[] {node}, null, null, null,
                TransNode.Type.upload);
        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertArrayEquals(data, held("upload.bin").bytes);
        assertTrue(events.contains(McsEvent.progress));
    }

    @Test
    public void anUploadPausedAfterItsFirstPhaseResumesWhereItStopped() throws Exception {
        byte[] data = new byte[300_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 11);
        }
        File file = localFile("paused.bin", data);
        FileNode node = new FileNode(file);
        node.localPath = file.getPath();
        node.parentId = "root";
        TransNode[] tasks = FileTaskManager.getInstance().addUploadTasks(new FileNode[] {node}, null, null, null,
                TransNode.Type.upload);
        init();
        // The user pauses at the first progress of the byte upload (the first phase has made the cloud's content).
        onProgress = () -> {
            if (!events.contains(McsEvent.paused) && cloud.contents.values().stream().anyMatch(c -> c.name.equals("paused.bin"))) {
                FileTaskManager.getInstance().pauseTask(tasks[0].id);
            }
        };
        // the byte upload reports progress at most once a second, counted across uploads: it starts once the
        // last transfer's last report is a second old, so that its first bytes are reported
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() - lastReport < 1000
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        for (int i = 0; i < 600 && !events.contains(McsEvent.paused); i++) { // 30 s, as the other waits
            Thread.sleep(50);
        }
        assertTrue(events.contains(McsEvent.paused));
        assertTrue(held("paused.bin").received < data.length);

        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertEquals(1, cloud.contents.values().stream().filter(c -> c.name.equals("paused.bin")).count());
        assertArrayEquals(data, held("paused.bin").bytes);
    }

    @Test
    public void downloadTaskWritesTheCloudFileToItsLocalPath() throws Exception {
        byte[] data = new byte[250_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 13);
        }
        McsStandIn.Content held = cloud.put("photo.jpg", data, "d0");
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        dest.delete();
        init();
        FileNode node = new FileNode();
        node.id = held.id;
        node.name = "photo.jpg";
        node.size = data.length;
        node.localPath = dest.getPath();
        TransNode[] tasks = FileTaskManager.getInstance().addDownloadTasks(new FileNode[] {node}, null, null, null,
                TransNode.Type.download);
        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void onTheMobileNetworkAnUploadWaitsAndResumesOnWifi() throws Exception {
        File file = localFile("held.bin", new byte[] {1, 2, 3, 4, 5});
        wifi(false);
        init();
        FileNode node = new FileNode(file);
        node.localPath = file.getPath();
        node.parentId = "root";
        TransNode[] tasks = FileTaskManager.getInstance().addUploadTasks(new FileNode[] {node}, null, null, null,
                TransNode.Type.upload);
        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        assertFalse(done.await(2, TimeUnit.SECONDS));
        assertFalse(cloud.contents.values().stream().anyMatch(c -> c.name.equals("held.bin")));

        wifi(true);
        FileTaskManager.getInstance().resumeAll(true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, held("held.bin").bytes);
    }

    @Test
    public void aFileTheCloudHoldsIsNotSentAgain() throws Exception {
        byte[] data = "same bytes".getBytes();
        McsStandIn.Content first = cloud.put("first.txt", data, "B7C7A19FF9841101A57B7867181D267E");
        File file = localFile("again.txt", data);
        init();
        FileNode node = new FileNode(file);
        node.localPath = file.getPath();
        node.parentId = "root";
        int before = cloud.contents.size();
        TransNode[] tasks = FileTaskManager.getInstance().addUploadTasks(new FileNode[] {node}, null, null, null,
                TransNode.Type.upload);
        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertEquals(before, cloud.contents.size());
        assertEquals(first.id, tasks[0].file.id);
    }

    @Test
    public void restoreTaskOfTheBackupManagerWritesThePhoto() throws Exception {
        byte[] data = new byte[120_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 5 + 1);
        }
        McsStandIn.Content held = cloud.put("IMG_1.jpg", data, "d1");
        File restored = new File(RuntimeEnvironment.getApplication().getCacheDir(), "restored.jpg");
        restored.delete();
        BackupTaskManager2 manager = BackupTaskManager2.getInstance();
        init(manager);
        TransNode[] restore = manager.restorePhotos(new String[] {held.id}, new String[] {restored.getPath()}, null, null);
        manager.startTask(restore[0].id, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void photoBackupOfTheBackupManagerSendsThePictureToTheAlbum() throws Exception {
        byte[] data = new byte[90_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 3 + 2);
        }
        File photo = localFile("IMG_2.jpg", data);
        BackupTaskManager2 manager = BackupTaskManager2.getInstance();
        init(manager);
        TransNode[] backup = manager.backupWithTime(new String[] {"00019700101000000043"}, new String[] {photo.getPath()},
                new String[] {"20200102030405"}, null, com.huawei.mcs.cloud.trans.base.constant.TransConstant.Quality.def, true);
        manager.exec(); // as the photo task starts its batch
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertArrayEquals(data, held("IMG_2.jpg").bytes);
        assertEquals(FileNode.Type.photo, backup[0].mode);
    }

    @Test
    public void aDownloadResumesFromTheBytesAlreadyOnTheDevice() throws Exception {
        byte[] data = new byte[200_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 3);
        }
        McsStandIn.Content held = cloud.put("video.mp4", data, "d2");
        File dest = localFile("video.mp4", java.util.Arrays.copyOf(data, 80_000));
        init();
        FileNode node = new FileNode();
        node.id = held.id;
        node.name = "video.mp4";
        node.size = data.length;
        node.localPath = dest.getPath();
        TransNode[] tasks = FileTaskManager.getInstance().addDownloadTasks(new FileNode[] {node}, null, null, null,
                TransNode.Type.download);
        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertEquals("bytes=79999-", cloud.ranges.get(cloud.ranges.size() - 1));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void deletingAFailedUploadCancelsItsUploadTaskInTheCloud() throws Exception {
        File file = localFile("broken.bin", new byte[5000]);
        init();
        FileNode node = new FileNode(file);
        node.localPath = file.getPath();
        node.parentId = "root";
        TransNode[] tasks = FileTaskManager.getInstance().addUploadTasks(new FileNode[] {node}, null, null, null,
                TransNode.Type.upload);
        cloud.failUploads(true);
        FileTaskManager.getInstance().startTask(tasks[0].id, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        cloud.failUploads(false);
        assertEquals(McsEvent.error, events.get(events.size() - 1));
        assertEquals(1, cloud.uploadTasks.size());

        FileTaskManager.getInstance().deleteTask(new String[] {tasks[0].id});
        for (int i = 0; i < 300 && !cloud.uploadTasks.isEmpty(); i++) { // 30 s
            Thread.sleep(100);
        }
        assertTrue(cloud.uploadTasks.isEmpty());
        assertFalse(cloud.contents.values().stream().anyMatch(c -> c.name.equals("broken.bin")));
    }
}
