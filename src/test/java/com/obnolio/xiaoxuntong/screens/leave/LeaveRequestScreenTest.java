package com.obnolio.xiaoxuntong.screens.leave;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A leave that ends before it starts is refused before any request goes out. */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestScreenTest {

    @Test
    public void endBeforeStartIsRefused() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LeaveRequestScreen screen = new LeaveRequestScreen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        screen.startTime = 2_000_000L;
        screen.endTime = 1_000_000L;
        screen.submit();
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
    }
}
