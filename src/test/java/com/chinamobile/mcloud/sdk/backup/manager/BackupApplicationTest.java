package com.chinamobile.mcloud.sdk.backup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.trans.download.DownloadRequestInput;
import com.huawei.mcs.cloud.trans.request.DownloadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.mcs.McsStandIn;

/** The host loads the backup module by name; its settings point the MCS layer at the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupApplicationTest {
    @Test
    public void hostStartsTheModuleWhichTalksToTheServerOfItsSettingsUntilSignOut() throws Exception {
        McsStandIn cloud = new McsStandIn();
        String url = cloud.start();
        McsStandIn.Content held = cloud.put("a.txt", new byte[] {1, 2, 3}, "");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mcs_server_cfg_hidden", 0).edit()
                .putString("ose_url", url).putString("ose_url_https", url).commit();

        CloudSdkApplication.getInstance().init(app);
        assertEquals(url + "/", McsConfig.getString("addr_rif_https"));

        McsConfig.setString("user_account", "13800000000");
        McsConfig.setString("user_token", "tok");
        DownloadRequestInput ask = new DownloadRequestInput();
        ask.contentID = held.id;
        DownloadRequest request = new DownloadRequest(null, null, false);
        request.downloadInput = ask;
        AtomicReference<McsEvent> seen = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        request.init(null, (invoker, req, event, info) -> {
            seen.set(event);
            done.countDown();
            return 0;
        });
        request.send();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(McsEvent.success, seen.get());
        assertEquals(McsConfig.getString("user_author_key"), cloud.authorizations.get(0));

        CloudSdkApplication.getInstance().signOutModule();
        assertNull(McsConfig.getString("user_author_key"));
    }
}
