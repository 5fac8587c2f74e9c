package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivity;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** The parent's cloud tile on a new install: CloudLoginHelper signs in to the cloud with the school's access token for the device's user, then opens the cloud's home page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentNoticeScreensTest.ParentBuild.class)
public class ParentCloudTileTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a small phone
    public void theCloudTileSignsInAndOpensTheCloudsHomePage() throws Exception {
        SchoolServer server = SchoolServer.shared();
        CloudServer cloud = new CloudServer().start();
        CloudSdkBaseUrlConfig.CLOUD_SERVER = cloud.baseUrl();
        try {
            SchoolStore.User parent = server.store.addUser(String.format("134%08d", System.nanoTime() % 100000000L), "pw", "parent", (byte) 2);
            server.store.addIdentity(parent, "school", "ec");
            server.store.addChild(parent, "kid", 801);
            server.store.simPhone = parent.phone; // the device's number, by which the school server knows the user
            ParentNoticeScreensTest.logIn(server, parent, true);
            Engine engine = Engine.getInstance();
            ((View) engine.getActivity().findViewById(R.id.bottom_frame).findViewById(AppResources.IdRes2.tv_new_ui_applications).getParent()).performClick();
            ShadowLooper.idleMainLooper();
            engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.cloud_view_pan).performClick();
            Intent home = null;
            for (int i = 0; i < 400 && home == null; i++) { // 20 s, as a loaded machine needs
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                home = shadowOf(engine.getActivity().getApplication()).getNextStartedActivity();
            }
            assertEquals(CloudSdkMainActivity.class.getName(), home.getComponent().getClassName());
        } finally {
            com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
            cloud.stop();
        }
    }
}
