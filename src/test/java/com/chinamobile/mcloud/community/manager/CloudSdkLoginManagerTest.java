package com.chinamobile.mcloud.community.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

/** SDK start and cloud login from the host's login info, against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MSApplication joins the build with the app knot
public class CloudSdkLoginManagerTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private McsLoginInfo hostLogin(String passid, String ssoToken) {
        McsLoginInfo info = new McsLoginInfo();
        info.passid = passid;
        info.ssoToken = ssoToken;
        info.versionCode = "560";
        info.clientType = "669";
        info.pintype = 13L;
        info.channel = "10218000";
        return info;
    }

    /** Logs in and returns "ok" or "code:desc". */
    private String login(McsLoginInfo info) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        CloudSdkLoginManager.getInstance().login(info, new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { }
            @Override public void onLoginSuccess() { result.complete("ok"); }
            @Override public void onLoginFailed(int code, String message) { result.complete(code + ":" + message); }
            @Override public void onLogin() { }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void hostLoginFillsUserAndServersAndLogoutClearsThem() throws Exception {
        String sso = server.addUser("13800000001");
        assertEquals("ok", login(hostLogin("13800000001", sso)));
        assertEquals("13800000001", CloudSdkAccountManager.getUserInfo().getAccount());
        assertTrue(McsCloudSDK.getInstance().checkIsLogined());
        assertEquals(server.baseUrl(), CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER);

        CloudSdkLoginManager.getInstance().loginOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CloudSdkAccountManager.getUserInfo().getToken());
        assertFalse(McsCloudSDK.getInstance().checkIsLogined());
    }

    @Test
    public void refusedLoginsReportTheirCodeAndFlag() throws Exception {
        assertTrue(login(hostLogin("13800000002", "any")).startsWith(CloudServer.UNREGISTERED + ":"));
        assertTrue(SharePreferencesUtil.getBoolean("cloud_sdk_login_unregister", false));

        String sso = server.addUser("13800000003");
        server.closeService("13800000003");
        assertTrue(login(hostLogin("13800000003", sso)).startsWith(CloudServer.SERVICE_CLOSED + ":"));
        assertTrue(SharePreferencesUtil.getBoolean("cloud_sdk_service_closed", false));
        assertNull(CloudSdkAccountManager.getUserInfo().getToken());
    }
}
