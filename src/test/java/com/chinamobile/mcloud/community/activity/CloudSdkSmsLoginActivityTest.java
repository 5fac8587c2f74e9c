package com.chinamobile.mcloud.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** The two SMS login pages: the number step asks for a code, the code step logs in with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MSApplication joins the build with the app knot
public class CloudSdkSmsLoginActivityTest {
    private static final String NUMBER = "13600000001";
    private CloudServer server;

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

    private static CloudSdkLoginManager.CloudSdkLoginCallback callback(AtomicReference<String> result) {
        return new CloudSdkLoginManager.CloudSdkLoginCallback() {
            @Override public void onLoginInvalid() { }
            @Override public void onLoginSuccess() { result.set("ok"); }
            @Override public void onLoginFailed(int code, String message) { result.set(String.valueOf(code)); }
            @Override public void onLogin() { }
        };
    }

    @Test
    public void smsCodeLogsTheUserIn() throws Exception {
        server = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        CloudSdkApplication.getInstance().init(app);
        TransferUtil.init(app);
        // The SMS login reuses the host's saved login settings: the host logs in once, then the
        // login expires (as the token check does) and the user logs in again by SMS.
        McsLoginInfo info = new McsLoginInfo();
        info.passid = NUMBER;
        info.ssoToken = server.addUser(NUMBER);
        info.pintype = 13L;
        AtomicReference<String> hostLogin = new AtomicReference<>();
        CloudSdkLoginManager.getInstance().login(info, callback(hostLogin));
        assertEquals("ok", await(hostLogin::get));
        CloudSdkAccountManager.clearUserInfo();

        AtomicReference<String> smsLogin = new AtomicReference<>();
        CloudSdkJumpManager.getInstance().jumpSmsLoginActivity(app, callback(smsLogin));
        Intent started = shadowOf(app).getNextStartedActivity();
        CloudSdkSmsLoginActivity activity = Robolectric.buildActivity(CloudSdkSmsLoginActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.edt_num)).setText(NUMBER);
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        Thread.sleep(900); // clicks closer than 800 ms apart are dropped
        activity.findViewById(R.id.tv_btn_sms).performClick();
        String code = await(() -> server.lastSmsCode(NUMBER));
        assertNotNull(code);

        EditText codeField = await(() -> {
            EditText e = activity.findViewById(R.id.edt_code);
            return e != null && e.isShown() ? e : null;
        });
        codeField.setText(code);
        Thread.sleep(900);
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals("ok", await(smsLogin::get));
        assertEquals(NUMBER, CloudSdkAccountManager.getUserInfo().getAccount());
    }
}
