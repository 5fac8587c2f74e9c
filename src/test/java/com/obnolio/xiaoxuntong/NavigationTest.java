package com.obnolio.xiaoxuntong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obnolio.xiaoxuntong.screens.GuestLoginFragment;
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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.school.SchoolServer;

/** A start after the guide: guest tabs, back through the screen history, and a restart that keeps the screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static void idle() {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static Fragment mainFragment(Microschool activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void guestTabsBackAndRestart() throws Exception {
        SchoolServer.shared();
        MSApplication app = MSApplication.getInstance();
        Class<? extends MessageService> role = app.isTeacher() ? MessageServiceTeacher.class : MessageServiceParent.class;
        MessageService service = Robolectric.setupService(role);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, role), service.onBind(new Intent()));
        // what the consent of an earlier run left behind
        PreferenceUtil.getInstance().setPreShowGuide(false);
        PreferenceUtil.getInstance().setGuest(true);
        ActivityController<Microschool> controller = Robolectric.buildActivity(Microschool.class).setup();
        Microschool activity = controller.get();
        idle();
        Engine engine = Engine.getInstance();
        assertEquals(2, engine.getScreenId());

        // a guest's message, circle and myself tabs show the guest login page
        engine.showScreen(103, false);
        idle();
        assertTrue(mainFragment(activity) instanceof GuestLoginFragment);
        View tabBar = activity.findViewById(R.id.bottom_frame);
        ((View) tabBar.findViewById(AppResources.IdRes2.tv_selected).getParent()).performClick();
        idle();
        assertEquals(104, engine.getScreenId());
        ((View) tabBar.findViewById(AppResources.IdRes2.tv_myself).getParent()).performClick();
        idle();
        assertEquals(105, engine.getScreenId());
        assertTrue(mainFragment(activity) instanceof GuestLoginFragment);

        // back goes through the history
        engine.showScreen(2, false);
        idle();
        engine.showScreenWithHistory(29);
        idle();
        assertEquals(29, engine.getScreenId());
        activity.onBackPressed();
        idle();
        assertEquals(2, engine.getScreenId());
        assertEquals(0, engine.getScreenHistory().size());

        // a restart keeps the screen it was on and its history
        engine.showScreenWithHistory(29);
        idle();
        Class<?> shown = mainFragment(activity).getClass();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        engine.setScreenId(-1); // what a new process starts with
        engine.setScreenHistory(new ArrayList<>());
        Microschool restarted = Robolectric.buildActivity(Microschool.class).setup(state).get();
        idle();
        assertEquals(29, engine.getScreenId());
        assertEquals(shown, mainFragment(restarted).getClass());
        restarted.onBackPressed();
        idle();
        assertEquals(2, engine.getScreenId());
    }
}
