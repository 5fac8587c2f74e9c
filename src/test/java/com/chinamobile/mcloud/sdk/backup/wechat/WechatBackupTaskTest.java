package com.chinamobile.mcloud.sdk.backup.wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;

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

/** The WeChat backup's scan of the WeChat folders and its own upload queue, against the MCS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WechatBackupTaskTest {
    private static final McsStandIn cloud = new McsStandIn();
    private static String url;
    private final List<McsEvent> events = new ArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = cloud.start();
        }
        Context app = RuntimeEnvironment.getApplication();
        McsContextHolder.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        McsConfig.setString("AppChannel", "10000023");
        McsConfig.setString("addr_rif", url);
        McsConfig.setString("addr_rif_https", url);
        McsConfig.setString("user_account", "13800000000");
        McsConfig.setString("user_token", "tok");
        for (String folder : new String[] {WechatLocalFileFilterUtils.path, WechatLocalFileFilterUtils.path2,
                WechatLocalFileFilterUtils.path3}) {
            delete(new File(folder)); // the folders are fixed when the class loads, so they outlive a test
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static File wechatFile(String folder, String name, byte[] bytes) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** What the home page does with the files it finds: scan, type them, queue them and run the queue. */
    private List<FileNode> scan() throws InterruptedException {
        List<List<FileNode>> found = new ArrayList<>();
        WechatLocalFileFilterUtils.loadLocalFiles(RuntimeEnvironment.getApplication(), WechatLocalFileFilterUtils.path,
                WechatLocalFileFilterUtils.path2, (path, data) -> found.add(data));
        for (int i = 0; i < 2000 && found.isEmpty(); i++) { // 20 s, as a loaded machine needs
            Thread.sleep(10); // the scan runs on the io pool and posts its result to the main looper
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, found.size());
        WechatLocalFileFilterUtils.setTypeToWeChatFile(found.get(0));
        return found.get(0);
    }

    @Test
    public void aWechatFileInTheDownloadFolderIsUploaded() throws Exception {
        byte[] data = new byte[200_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 13);
        }
        wechatFile(WechatLocalFileFilterUtils.path, "photo1.jpg", data);
        wechatFile(WechatLocalFileFilterUtils.path2, ".hidden/skip.jpg", new byte[10]);
        List<FileNode> files = scan();
        assertEquals(1, files.size());
        assertEquals(FileNode.Type.photo, files.get(0).type);

        files.get(0).parentId = "00019700101000000001"; // the WeChat catalog, as WeChatBackupManager.transferValidData sets it
        WechatBackupTask task = WechatBackupTask.getInstance();
        task.init(this, (invoker, operation, event, info, nodes) -> {
            synchronized (events) {
                events.add(event);
            }
            if (event == McsEvent.success || event == McsEvent.error) {
                done.countDown();
            }
            return 0;
        });
        task.addTasks(files.toArray(new FileNode[0]), null, TransNode.Type.weChatUpload, FileNode.Type.all, "fsid");
        task.exec();
        task.exec(); // the next folder change's pass, while the file is on its way: it starts nothing again
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertEquals(1, events.stream().filter(e -> e == McsEvent.sub_started).count());
        McsStandIn.Content held = cloud.contents.values().stream().filter(c -> c.name.equals("photo1.jpg")).findFirst().get();
        assertArrayEquals(data, held.bytes);
        assertEquals(0, task.getCurTaskLst().length);
    }

    @Test
    public void onlyFilesOfTheChosenTypesThatAreNotYetUploadedAreOffered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication.getInstance().init((android.app.Application) app);
        File photo = wechatFile(WechatLocalFileFilterUtils.path, "a.png", new byte[5]);
        wechatFile(WechatLocalFileFilterUtils.path2, "b.mp4", new byte[5]);
        wechatFile(WechatLocalFileFilterUtils.path3, "c.pdf", new byte[5]);
        scan();
        WeChatBackupConfig.setHasBackupVideoFileType(app, false);
        List<FileNode> offered = WechatLocalFileFilterUtils.getWeChatLists(app);
        assertEquals(2, offered.size());
        assertTrue(offered.stream().noneMatch(n -> n.name.equals("b.mp4")));

        com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable.insertLocalFile(app, "rid", photo.getAbsolutePath(), 0,
                photo.lastModified());
        assertEquals(2, WechatLocalFileFilterUtils.getWeChatLists(app).size());
        com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable.updateFileState(app, photo.getAbsolutePath(), 1, 1);
        offered = WechatLocalFileFilterUtils.getWeChatLists(app);
        assertEquals(1, offered.size());
        assertEquals("c.pdf", offered.get(0).name);
        assertEquals(FileNode.Type.document, offered.get(0).type);
    }

    @Test
    public void untickingATypeDropsItsQueuedFiles() throws Exception {
        FileNode photo = new FileNode(wechatFile(WechatLocalFileFilterUtils.path, "p.jpg", new byte[3]));
        FileNode doc = new FileNode(wechatFile(WechatLocalFileFilterUtils.path, "d.doc", new byte[3]));
        photo.type = FileNode.Type.photo;
        doc.type = FileNode.Type.document;
        WechatBackupTask task = WechatBackupTask.getInstance();
        TransNode[] queued = task.addTasks(new FileNode[] {photo, doc}, null, TransNode.Type.weChatUpload, FileNode.Type.all, "fsid");
        assertEquals(2, task.getCurTaskLst().length);
        task.filterTaskByTypes(List.of(FileNode.Type.photo));
        TransNode[] left = task.getCurTaskLst();
        assertEquals(1, left.length);
        assertEquals(queued[1].id, left[0].id);
        task.deleteTask(new String[] {left[0].id});
        assertEquals(0, task.getCurTaskLst().length);
    }
}
