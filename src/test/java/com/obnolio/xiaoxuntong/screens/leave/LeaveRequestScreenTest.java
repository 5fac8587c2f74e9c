package com.obnolio.xiaoxuntong.screens.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.Microschool;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.CampusCalls;
import standin.school.SchoolServer;

/** Leave, as Engine opens it for a teacher, against the school stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestScreenTest {
    private CampusCalls campus;
    private Engine engine;

    /** Every answer the test's screens asked for is handled before the next test starts. */
    @After
    public void answersHandled() throws InterruptedException {
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
    }

    @Before
    public void start() {
        campus = SchoolServer.shared().http.campus;
        Robolectric.buildActivity(Microschool.class).setup();
        engine = Engine.getInstance();
        UserInfoManager.getInstance().getUserInfo().setXxtId("9001");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000; // a loaded machine answers in seconds
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private LeaveRequestScreen requestScreen() {
        engine.showScreenWithHistory(145);
        ShadowLooper.idleMainLooper();
        return (LeaveRequestScreen) engine.getCurrentScreen();
    }

    /** A leave that ends before it starts is refused before any request goes out. */
    @Test
    public void endBeforeStartIsRefused() {
        LeaveRequestScreen screen = requestScreen();
        screen.startTime = 2_000_000L;
        screen.endTime = 1_000_000L;
        screen.submit();
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
    }

    /** Job 3: a leave asked on the request tab shows in the records. */
    @Test
    public void aLeaveAskedShowsInTheRecords() throws Exception {
        LeaveRequestScreen screen = requestScreen();
        screen.startTime = System.currentTimeMillis();
        screen.endTime = screen.startTime + 86_400_000L;
        screen.submit();
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, campus.leaves.stream().filter(each -> "9001".equals(each.get("xxtId").getAsString())).count());
        engine.showScreenWithHistory(146);
        await(() -> shown().contains("审批中"));
        assertTrue(shown(), shown().contains("审批中"));
    }

    /** Job 3: a teacher approves a pending leave on its detail page. */
    @Test
    public void aTeacherApprovesAPendingLeave() throws Exception {
        JsonObject leave = new JsonObject();
        leave.addProperty("leaveId", 42);
        leave.addProperty("xxtId", "other");
        leave.addProperty("status", 0);
        leave.addProperty("leaveStartTime", 1L);
        leave.addProperty("leaveEndTime", 2L);
        campus.leaves.add(leave);
        com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo info = new com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo();
        info.leaveId = 42;
        com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo.isToDo = true;
        Bundle args = new Bundle();
        args.putSerializable(com.obnolio.xiaoxuntong.constants.Constants2.detailDataKey, info);
        engine.putScreenArgs(args, LeaveDetailFragment.TAG);
        engine.showScreenWithHistory(10003);
        ShadowLooper.idleMainLooper();
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.btn_leave_agree).performClick();
        await(() -> leave.get("status").getAsInt() != 0);
        assertEquals(1, leave.get("status").getAsInt());
    }

    /** Job 3: a pending leave on the teacher's to-do tab of the messages screen opens in detail (10003) and is refused there. */
    @Test
    public void aTeacherRefusesALeaveFromTheToDoTab() throws Exception {
        JsonObject leave = new JsonObject();
        leave.addProperty("leaveId", 43);
        leave.addProperty("xxtId", "other");
        leave.addProperty("status", 0);
        leave.addProperty("leaveTitle", "小红的病假");
        leave.addProperty("leaveStartTime", 1L);
        leave.addProperty("leaveEndTime", 2L);
        campus.leaves.add(leave);
        com.obnolio.xiaoxuntong.util.PreferenceUtil.getInstance().setGuest(false);
        engine.showScreen(2);
        ShadowLooper.idleMainLooper();
        ((androidx.viewpager.widget.ViewPager) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.home_tab_view_pager)).setCurrentItem(3);
        await(() -> find(engine.getCurrentScreen().getView(), "小红的病假") != null);
        View row = find(engine.getCurrentScreen().getView(), "小红的病假");
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof LeaveDetailFragment);
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.btn_leave_disagree).performClick();
        await(() -> leave.get("status").getAsInt() != 0);
        assertEquals(2, leave.get("status").getAsInt());
    }

    /** the view showing the text */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String shown() {
        StringBuilder all = new StringBuilder();
        collect(engine.getCurrentScreen().getView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
