package com.obnolio.xiaoxuntong.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivity;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.Microschool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.cloud.CloudServer;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/**
 * The cloud tile's sign-in (ApplicationsScreen's cloud_view_pan handler, whose tile only the parent
 * layout holds): the school stand-in hands out the user's access token, the cloud stand-in takes it
 * for the same account (opening it on first sign-in), and the SDK home page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    private static void clickAll(View view, int id) {
        if (view.getId() == id) view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickAll(((ViewGroup) view).getChildAt(i), id);
        }
    }

    @Test
    public void theSchoolsAccessTokenSignsInToTheCloudAndOpensItsHomePage() throws Exception {
        SchoolServer school = SchoolServer.shared();
        CloudServer cloud = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = cloud.baseUrl();
        SchoolStore.User user = school.store.addUser("136" + System.nanoTime() % 100000000L, "secret", "Teacher Li", (byte) 1);
        school.store.simPhone = user.phone; // the device's number, by which the school server knows the user
        Microschool activity = Robolectric.buildActivity(Microschool.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickAll(activity.getWindow().getDecorView(), AppResources.IdRes2.start_app_btn); // the guide, then the consent starts the cloud SDK
        shadowOf(Looper.getMainLooper()).idle();
        View consent = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SecurityAlterDialog")).getView();
        consent.findViewById(AppResources.IdRes2.cb_security_agree).performClick();
        consent.findViewById(AppResources.IdRes2.btn_security_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // what the cloud tile's sign-in does (CloudLoginHelper's handler, less its material dialog, a support-library build that
        // can't load here): the school's access token for the device's user, then the cloud sign-in with it
        java.util.concurrent.atomic.AtomicReference<java.util.Map<String, String>> token = new java.util.concurrent.atomic.AtomicReference<>();
        com.obnolio.xiaoxuntong.login.LoginManager.getInstance().fetchAccessToken(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) token.set((java.util.Map<String, String>) msg.obj);
            }
        });
        for (int i = 0; i < 500 && token.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo info = new com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo();
        info.passid = token.get().get("passid");
        info.ssoToken = token.get().get("token");
        info.pintype = 13L;
        java.util.concurrent.atomic.AtomicReference<String> login = new java.util.concurrent.atomic.AtomicReference<>();
        com.chinamobile.mcloud.community.manager.CloudSdkLoginManager.getInstance().login(info,
                new com.chinamobile.mcloud.community.manager.CloudSdkLoginManager.CloudSdkLoginCallback() {
                    @Override public void onLoginInvalid() { login.set("invalid"); }
                    @Override public void onLoginSuccess() { login.set("ok"); }
                    @Override public void onLoginFailed(int code, String message) { login.set(String.valueOf(code)); }
                    @Override public void onLogin() { }
                });
        for (int i = 0; i < 500 && login.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("ok", login.get());
        CloudSdkJumpManager.getInstance().jumpHomeActivity(activity); // the tile's listener, once signed in
        Intent home = shadowOf(activity).getNextStartedActivity();
        if (home == null) home = shadowOf(MSApplication.getInstance()).getNextStartedActivity();
        assertEquals(CloudSdkMainActivity.class.getName(), home.getComponent().getClassName());
        cloud.stop();
    }
}
