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
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.obnolio.xiaoxuntong.screens.ImScreensTest;
import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceParent;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;
import standin.school.SchoolServer;

/** The start: a fresh install shows the guide; the privacy consent goes on to the main tab page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void idle() {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The guide's pages each hold a start button; the last page's one opens the consent. */
    public static void clickAll(View view, int id) {
        if (view.getId() == id) {
            view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickAll(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }

    @Test
    public void freshInstallGoesFromTheGuideThroughConsentToTheMainTabs() throws Exception {
        SchoolServer.shared();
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

        clickAll(activity.getWindow().getDecorView(), AppResources.IdRes2.start_app_btn);
        idle();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SecurityAlterDialog");
        View dialog = consent.getView();
        dialog.findViewById(AppResources.IdRes2.cb_security_agree).performClick();
        dialog.findViewById(AppResources.IdRes2.btn_security_confirm).performClick();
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
    }
}
