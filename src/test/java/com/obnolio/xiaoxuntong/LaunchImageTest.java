package com.obnolio.xiaoxuntong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obnolio.xiaoxuntong.service.MessageService;
import com.obnolio.xiaoxuntong.service.MessageServiceParent;
import com.obnolio.xiaoxuntong.service.MessageServiceTeacher;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.school.SchoolServer;

/** The launch image: a start fetches it from the school server's start-over config, the next start shows it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchImageTest {

    /** Runs what is due without moving the clock (the launch image counts down 4 s); Glide decodes on its own threads. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void nextStartShowsTheLaunchImageAndItsLinkOpensThePage() throws Exception {
        SchoolServer server = SchoolServer.shared();
        File image = File.createTempFile("launch", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.store.launchImageUrl = image.getAbsolutePath();
        server.store.launchPageUrl = "http://localhost/activity";
        MSApplication app = MSApplication.getInstance();
        Class<? extends MessageService> role = app.isTeacher() ? MessageServiceTeacher.class : MessageServiceParent.class;
        MessageService service = Robolectric.setupService(role);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, role), service.onBind(new Intent()));
        PreferenceUtil.getInstance().setPreShowGuide(false);
        PreferenceUtil.getInstance().setGuest(true);
        ActivityController<Microschool> first = Robolectric.buildActivity(Microschool.class).setup();
        Engine engine = Engine.getInstance();
        long end = System.currentTimeMillis() + 20000;
        while (!PreferenceUtil.getInstance().getLaunchInfo().contains("activity") && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(2, engine.getScreenId());
        first.pause().stop().destroy();

        engine.setScreenId(-1); // the next start, in a new process
        engine.setScreenHistory(new ArrayList<>());
        Microschool next = Robolectric.buildActivity(Microschool.class).setup().get();
        idle();
        assertEquals(129, engine.getScreenId());
        ImageView background = next.findViewById(AppResources.IdRes2.imv_launch_background);
        for (long until = System.currentTimeMillis() + 20000; background.getDrawable() == null && System.currentTimeMillis() < until; ) {
            idle(); // the picture comes once Glide has decoded it
        }
        assertNotNull(background.getDrawable());
        View join = next.findViewById(AppResources.IdRes2.imv_join);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        idle();
        assertEquals(98, engine.getScreenId());
        assertEquals("http://localhost/activity/sid/platform:android/client", engine.getScreenParams().url);
    }
}
