package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.AlbumDirectory;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.base.config.McsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.mcs.McsStandIn;

/** The photo backup the backup screens drive: BackupTaskManager, its photo task and the MCS backup tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupTaskManagerTest {
    private static final McsStandIn cloud = new McsStandIn();
    private static String url;
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private Application app;

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = cloud.start();
        }
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mcs_server_cfg_hidden", 0).edit()
                .putString("ose_url", url).putString("ose_url_https", url).commit();
        CloudSdkApplication.getInstance().init(app); // loads the backup module, as the host does
        McsThirdLoginRsp login = new McsThirdLoginRsp();
        login.account = "13800000000";
        login.token = "tok";
        CloudSdkAccountManager.saveUserInfo(login);
        McsConfig.setString("user_account", login.account);
        McsConfig.setString("user_token", login.token);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BackupTaskManager.getInstance(app).addHandler(new Handler(Looper.getMainLooper(), msg -> {
            messages.add(Message.obtain(msg));
            return true;
        }));
    }

    private static FileBase picture(File file) {
        FileBase base = new FileBase();
        base.setPath(file.getPath());
        base.setName(file.getName());
        base.setSize(file.length());
        base.setFileType("local_picture");
        return base;
    }

    private Message await(int what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (messages) {
                for (Message m : messages) {
                    if (m.what == what) {
                        return m;
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void aPictureBackedUpByHandGoesToTheCloudAndTheEndIsReported() throws Exception {
        byte[] data = new byte[70_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 11);
        }
        File photo = new File(app.getCacheDir(), "IMG_3.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        }
        BackupTaskManager.getInstance(app).backupPhotos(Collections.singletonList(picture(photo)));
        Message end = await(570425349); // the manual backup's end
        assertNotNull(end);
        assertEquals(1, end.arg1); // backed up
        assertEquals(0, end.arg2); // left
        assertArrayEquals(data, cloud.contents.values().stream().filter(c -> c.name.equals("IMG_3.jpg")).findFirst().get().bytes);
    }

    @Test
    public void withoutANetworkTheBackupWaits() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        File photo = new File(app.getCacheDir(), "IMG_4.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[1000]);
        }
        BackupTaskManager.getInstance(app).backupPhotos(Collections.singletonList(picture(photo)));
        assertNotNull(await(570425359)); // waiting for the network
    }

    @Test
    public void theAlbumsAutoBackupSendsThePicturesOfItsChosenFolder() throws Exception {
        File folder = new File(app.getCacheDir(), "Camera");
        folder.mkdirs();
        byte[] data = new byte[40_000];
        data[7] = 7;
        try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_5.jpg"))) {
            out.write(data);
        }
        // as the backup screen does when an album is chosen and the auto backup switched on
        AutoSyncLogic logic = (AutoSyncLogic) LogicBuilder.getInstance(app).getLogicByInterfaceClass(IAutoSyncLogic.class);
        logic.deleteSyncDir(app, "00019700101000000043");
        logic.insertSyncDir(app, Collections.singletonList(new AlbumDirectory("Camera", 1, folder.getPath(), null)),
                "00019700101000000043", 0L);
        logic.updatePICSyncDirInfo(Collections.singletonList(folder.getPath()), true, "00019700101000000043", false, false);
        assertNotNull(await(570425357)); // the auto backup's end
        assertArrayEquals(data, cloud.contents.values().stream().filter(c -> c.name.equals("IMG_5.jpg")).findFirst().get().bytes);
    }
}
