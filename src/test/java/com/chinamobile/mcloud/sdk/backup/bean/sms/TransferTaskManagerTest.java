package com.chinamobile.mcloud.sdk.backup.bean.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.UploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.transfer.task.FileTaskManager;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.mcs.McsStandIn;

/** The cloud transfer list: a file added to it is uploaded and marked as backed up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferTaskManagerTest {
    private static final McsStandIn cloud = new McsStandIn();
    private static String url;
    private final List<Integer> centerMessages = Collections.synchronizedList(new ArrayList<>());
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
        MessageCenter.getInstance().addHandler(new Handler(Looper.getMainLooper(), msg -> {
            centerMessages.add(msg.what);
            return false;
        }));
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private Base local(String name, byte[] data) throws Exception {
        File file = new File(app.getCacheDir(), name);
        if (data != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        }
        Base base = new Base();
        base.setLocalPath(file.getPath());
        base.setParentCatalogId("root");
        return base;
    }

    @Test
    public void aFileAddedToTheListIsUploadedAndMarkedAsBackedUp() throws Exception {
        byte[] data = new byte[50_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 13);
        }
        Base base = local("list.jpg", data);
        TransferTaskManager.getInstance(app).addTask(base, 2);
        assertTrue(await(() -> UploadMarkDao.getInstance(app, "13800000000").isUpload(base.getLocalPath())));
        assertArrayEquals(data, cloud.contents.values().stream().filter(c -> c.name.equals("list.jpg")).findFirst().get().bytes);
    }

    @Test
    public void aMissingFileIsNotAdded() throws Exception {
        Base base = local("gone.jpg", null);
        TransferTaskManager.getInstance(app).addTask(base, 2);
        assertTrue(await(() -> centerMessages.contains(1073741863))); // nothing to add
        TransNode[] tasks = FileTaskManager.getInstance().getCurrentTasks();
        assertFalse(tasks != null && Arrays.stream(tasks).anyMatch(n -> base.getLocalPath().equals(n.localPath)));
    }
}
