package com.obnolio.xiaoxuntong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.obnolio.xiaoxuntong.screens.ImScreensTest;
import com.obnolio.xiaoxuntong.screens.NoticeScreensTest;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceParent;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import standin.school.SchoolHttpServer;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** The start: a fresh install shows the guide; the privacy consent goes on to the main tab page, where a guest's tile opens the login screen, which lets in an account of the build's role only. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void idle() {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** A new install's guide as a user goes through it: a finger swipes it page by page to the last, taps the START APP shown there, ticks the consent's box and confirms. */
    public static void throughTheGuide(FragmentActivity activity) {
        ViewPager pager = activity.findViewById(AppResources.IdRes2.guide_pager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            int page = pager.getCurrentItem();
            NoticeScreensTest.touch(pager.getRootView(), at[0] + pager.getWidth() * 0.9f, at[1] + pager.getHeight() / 2f, -pager.getWidth() * 0.8f);
            for (int frame = 0; frame < 20; frame++) { // the page settles as the frames that draw it come
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                pager.computeScroll();
            }
            assertEquals(page + 1, pager.getCurrentItem());
        }
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(AppResources.IdRes2.start_app_btn);
            if (button.isShown() && button.getGlobalVisibleRect(new android.graphics.Rect())) {
                assertEquals("two start buttons shown", null, start);
                start = button;
            }
        }
        NoticeScreensTest.tap(start);
        View consent = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SecurityAlterDialog")).getView();
        NoticeScreensTest.tap(consent.findViewById(AppResources.IdRes2.cb_security_agree));
        NoticeScreensTest.tap(consent.findViewById(AppResources.IdRes2.btn_security_confirm));
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a small phone
    public void freshInstallGoesFromTheGuideThroughConsentToTheMainTabs() throws Exception {
        SchoolServer server = SchoolServer.shared();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = new CloudServer().start().baseUrl();
        // the service the application binds once the guide is done, as the system would hand it over
        MSApplication app = MSApplication.getInstance();
        Class<? extends MessageService> role = app.isTeacher() ? MessageServiceTeacher.class : MessageServiceParent.class;
        MessageService service = Robolectric.setupService(role);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, role), service.onBind(new Intent()));
        Microschool activity = Robolectric.buildActivity(Microschool.class).setup().get();
        idle();
        Engine engine = Engine.getInstance();
        assertEquals(65, engine.getScreenId());

        throughTheGuide(activity);
        idle();

        assertFalse(PreferenceUtil.getInstance().isPreShowGuide());
        // the consent starts the cloud SDK and its transfer client
        assertTrue(com.chinamobile.mcloud.community.manager.McsCloudSDK.getInstance().checkSdkInitialized());
        assertTrue(com.chinamobile.mcloud.sdk.trans.okgo.OkGo.getInstance().getOkHttpClient().interceptors().size() > 0);
        // and the behaviour log's report (113001), whose upload can't reach the log's placeholder host: the batch is kept
        SharedPreferences log = app.getSharedPreferences("user_behavior_log", Context.MODE_PRIVATE);
        ImScreensTest.waitFor(() -> log.getString("pending_logs", "").contains("113001"));
        assertTrue(engine.isGuest());
        assertEquals(2, engine.getScreenId());

        // the tab bar under the tab roots switches them
        View tabBar = activity.findViewById(R.id.bottom_frame);
        ((View) tabBar.findViewById(AppResources.IdRes2.tv_new_ui_applications).getParent()).performClick();
        idle();
        assertEquals(10005, engine.getScreenId());
        ((View) activity.findViewById(R.id.bottom_frame).findViewById(AppResources.IdRes2.tv_new_ui_messages).getParent()).performClick();
        idle();
        assertEquals(2, engine.getScreenId());
        // a guest's tile opens the login screen, which refuses an account of the other role with the login's error and lets the build's own in
        NoticeScreensTest.toLoginScreen(activity);
        byte own = (byte) (app.isTeacher() ? 1 : 2);
        SchoolStore.User other = server.store.addUser(String.format("133%08d", System.nanoTime() % 100000000L), "pw", "other", (byte) (3 - own));
        SchoolStore.User user = server.store.addUser(other.phone + "1", "pw", "user", own);
        server.store.addIdentity(other, "school", "ec");
        server.store.addIdentity(user, "school", "ec");
        NoticeScreensTest.typeLogin(other.phone, other.password);
        ImScreensTest.waitFor(() -> SchoolHttpServer.NO_IDENTITY.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, engine.getScreenId());
        assertFalse(server.socket.isLoggedIn(other.userId));
        NoticeScreensTest.typeLogin(user.phone, user.password);
        ImScreensTest.waitFor(() -> server.socket.isLoggedIn(user.userId));
        NoticeScreensTest.logOut(service);
    }
}
