package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkFeedbackDetailScreen;
import com.obnolio.xiaoxuntong.screens.homework.HomeworkFeedbackSendScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.widget.CheckBox;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.notice.NoticeSendScreen;
import com.obnolio.xiaoxuntong.widget.TopBar;

import static org.junit.Assert.assertEquals;

/**
 * The notices group's screens as Engine opens them (pending until Engine and every screen it
 * names compile: move to src/test/java then).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {

    private FragmentActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(Microschool.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private boolean shows(Class<? extends Fragment> screen) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }

    /** Job 4: a parent's submission opens the submit screen, a teacher's reply the remark screen. */
    @Test
    public void homeworkSubmitAndRemarkOpenTheirScreens() {
        HomeworkManager.getInstance().setDetailRes(null);
        assertTrue(shows(HomeworkFeedbackSendScreen.class));
        HomeworkManager.getInstance().setDoHomework(null);
        assertTrue(shows(HomeworkFeedbackDetailScreen.class));
    }
}
