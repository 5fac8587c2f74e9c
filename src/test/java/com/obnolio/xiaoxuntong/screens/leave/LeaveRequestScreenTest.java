package com.obnolio.xiaoxuntong.screens.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.google.gson.JsonObject;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.databinding.AskLeaveBinding;
import com.obnolio.xiaoxuntong.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.school.CampusCalls;
import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** Leave, on a phone's screen, as the apps tab's leave tile (145) and the messages screen's to-do tab open it, for a teacher logged in through the login screen to the school stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LeaveRequestScreenTest {
    private static final SchoolServer server = SchoolServer.shared(); // before ServerConfig is read
    private CampusCalls campus;
    private Engine engine;
    private SchoolStore.User teacher;
    private SchoolStore.ClassEntry classEntry;
    private MessageService service;

    /** Every answer the test's screens asked for is handled; then the teacher logs out as the settings screen does, so the next test's service logs no one in by itself. */
    @After
    public void logOut() throws InterruptedException {
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.logOut(service);
        com.obnolio.xiaoxuntong.screens.CampusScreensTest.closeApp(engine.getActivity());
    }

    /** A new teacher of one class logs in through the login screen with the password (the login gives the xxtId that a leave is asked by). */
    @Before
    public void logIn() throws Exception {
        campus = server.http.campus;
        String phone = String.format("135%08d", System.nanoTime() % 100000000L);
        teacher = server.store.addUser(phone, "pw", "Teacher Wang", (byte) 1);
        server.store.addIdentity(teacher, "First School", "EC5");
        classEntry = server.store.addClass(teacher, "二年级一班");
        classEntry.members.add(Long.parseLong(server.store.addIdentity(server.store.addUser(phone + "1", "pw", "小明家长", (byte) 2), "First School", "EC5").xxtUserId));
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.logIn(server, teacher);
        engine = Engine.getInstance();
        service = engine.getMessageService();
        await(() -> engine.screenId == 2, "the login does not end on the messages tab");
    }

    /** Idles the main looper until done holds; fails, saying what, when it does not within 30 s. */
    private static void await(BooleanSupplier done, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000; // a loaded machine answers in seconds
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Taps the tab of the bottom bar that shows the label. */
    private void tapBottomTab(int label) {
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap((View) engine.getActivity().findViewById(com.obnolio.xiaoxuntong.R.id.bottom_frame).findViewById(label).getParent());
    }

    /** The request page (145), from the apps tab's leave tile. */
    private AskLeaveBinding requestScreen() throws InterruptedException {
        tapBottomTab(AppResources.IdRes2.tv_new_ui_applications);
        await(() -> engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.ApplicationsScreen && engine.getCurrentScreen().getView() != null, "apps tab not shown");
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.ask_leave_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof LeaveRequestScreen);
        return (AskLeaveBinding) DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
    }

    /** Picks a day and hour in the date and time picker the row opens, as many days and hours after those it offers (now) as its day and hour wheels are rolled on. */
    public static void pick(View row, int days, int hours) {
        row.performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        for (int i = 0; i < days + hours; i++) {
            roll(picker, i < days ? "day" : "hour");
        }
        picker.findViewById(AppResources.IdRes2.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the lower row of the picker's wheel, which rolls it on by one as the frames that draw it come. */
    public static void roll(Dialog picker, String wheel) {
        NumberPicker numbers = picker.findViewById(android.content.res.Resources.getSystem().getIdentifier(wheel, "id", "android"));
        int[] at = new int[2];
        numbers.getLocationInWindow(at);
        float x = at[0] + numbers.getWidth() / 2f;
        float y = at[1] + numbers.getHeight() * 5 / 6f;
        long now = SystemClock.uptimeMillis();
        picker.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (int frame = 0; frame < 20; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            numbers.computeScroll();
        }
    }

    /** A leave that ends before it starts is refused before any request goes out. */
    @Test
    public void endBeforeStartIsRefused() throws Exception {
        AskLeaveBinding screen = requestScreen();
        pick(screen.leaveStartLayout, 2, 0);
        pick(screen.leaveEndLayout, 1, 0);
        screen.requestButton.performClick();
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
    }

    /** A leave asked on the request tab shows in the records, with the two days it covers; its row opens its detail, whose back returns to the records. */
    @Test
    public void aLeaveAskedShowsInTheRecords() throws Exception {
        AskLeaveBinding screen = requestScreen();
        pick(screen.leaveStartLayout, 1, 1);
        pick(screen.leaveEndLayout, 2, 0);
        assertEquals(LocalDate.now().plusDays(1).toString(), screen.leaveStartTimeText.getText().toString().substring(0, 10));
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.type(screen.inputEdit, "a cold");
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(screen.requestButton);
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), "no answer to the request");
        String me = teacher.identities.get(0).xxtUserId;
        assertEquals(1, campus.leaves.stream().filter(each -> me.equals(each.get("xxtId").getAsString()) && "a cold".equals(each.get("leaveDesc").getAsString())).count());
        engine.showScreenWithHistory(146); // the records: only the leave home (147), which nothing opens, has a way to them
        await(() -> shown().contains("审批中"), "the leave not in the records");
        assertTrue(shown(), shown().contains("请假时间:2.0天"));
        assertTrue(shown(), shown().contains("Teacher Wang")); // who is on leave
        View row = find(engine.getCurrentScreen().getView(), "请假时间:2.0天");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(row);
        assertTrue(engine.getCurrentScreen() instanceof LeaveDetailFragment);
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(((com.obnolio.xiaoxuntong.widget.TopBar) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.top_bar)).getLeftBtn());
        assertTrue(engine.getCurrentScreen() instanceof LeaveRecordFragment);
    }

    /** A pending leave of a child of the teacher's class, on the server. */
    private JsonObject pendingLeave(long id, String title) {
        JsonObject leave = new JsonObject();
        leave.addProperty("leaveId", id);
        leave.addProperty("xxtId", "other");
        leave.addProperty("classId", classEntry.classId);
        leave.addProperty("status", 0);
        leave.addProperty("leaveTitle", title);
        leave.addProperty("leaveStartTime", 1L);
        leave.addProperty("leaveEndTime", 2L);
        campus.leaves.add(leave);
        return leave;
    }

    /** The to-do tab of the messages screen (2), touched as the screen opens on its first page, the tabs staying where they were, with the leave's row dragged into sight and touched, opening its detail (10003); the drags it took. */
    private int openFromTheToDoTab(String title) throws Exception {
        View row = toDoRow(title);
        int drags = com.obnolio.xiaoxuntong.screens.CircleScreensTest.scrollUntilShown(row, -1);
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(row);
        assertTrue(engine.getCurrentScreen() instanceof LeaveDetailFragment);
        return drags;
    }

    /** The leave's row on the to-do tab of the messages screen (2), touched as the screen opens on its first page, the tabs staying where they were. */
    private View toDoRow(String title) throws Exception {
        tapBottomTab(AppResources.IdRes2.tv_new_ui_messages);
        await(() -> engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.MessagesScreen && engine.getCurrentScreen().getView() != null, "messages tab not shown");
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.home_tab_view_pager)).getCurrentItem());
        com.google.android.material.tabs.TabLayout tabs = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.home_tab_layout);
        int[] before = new int[2], after = new int[2];
        tabs.getLocationOnScreen(before);
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(tabs.getTabAt(3).view);
        com.obnolio.xiaoxuntong.screens.CampusScreensTest.frames(engine.getActivity().getWindow().getDecorView(), 1000); // the pager's turn settles
        tabs.getLocationOnScreen(after);
        assertEquals("the page jumped to its list", before[1], after[1]);
        await(() -> find(engine.getCurrentScreen().getView(), title) != null, title + " not on the to-do tab");
        View row = find(engine.getCurrentScreen().getView(), title);
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The last pending leave, approved from its to-do row, leaves the to-do tab. */
    @Test
    public void theLastLeaveApprovedOnItsRowLeavesTheToDoTab() throws Exception {
        JsonObject sick = pendingLeave(48, "小华的病假"); // an id no other test of the class gives
        View row = toDoRow("小华的病假");
        com.obnolio.xiaoxuntong.screens.NoticeScreensTest.tap(row.findViewById(AppResources.IdRes2.tv_todo_leave_state));
        await(() -> sick.get("status").getAsInt() == 2, "not approved");
        await(() -> find(engine.getCurrentScreen().getView(), "小华的病假") == null || !find(engine.getCurrentScreen().getView(), "小华的病假").isShown(), "the approved leave stays on the to-do tab");
    }

    /** Pending leaves on the teacher's to-do tab of the messages screen open in detail (10003), where one is approved and one refused; each returns to the messages screen. */
    @Test
    public void aTeacherApprovesAndRefusesLeavesFromTheToDoTab() throws Exception {
        JsonObject sick = pendingLeave(42, "小明的病假");
        for (long id = 44; id < 48; id++) {
            pendingLeave(id, "小刚的事假"); // six rows of five lines (110 px drawn, and a divider): taller than the 640 px window
        }
        JsonObject trip = pendingLeave(43, "小红的事假");
        assertTrue("the last row was in sight", openFromTheToDoTab("小红的事假") > 0);
        View detail = engine.getCurrentScreen().getView();
        TextView agree = detail.findViewById(AppResources.IdRes2.btn_leave_agree_single); // the pair a teacher outside K12 (the login's isK12User 0) answers with
        assertTrue(agree.isShown());
        assertEquals(agree.getContext().getString(AppResources.StringRes2.leave_agree), agree.getText().toString());
        assertFalse(detail.findViewById(AppResources.IdRes2.btn_leave_agree).isShown()); // a K12 teacher's
        assertFalse(detail.findViewById(AppResources.IdRes2.btn_leave_revoke).isShown()); // the asker's
        assertEquals(1, topBars(detail));
        ((com.obnolio.xiaoxuntong.widget.TopBar) detail.findViewById(AppResources.IdRes2.top_bar)).getLeftBtn().performClick(); // back
        ShadowLooper.idleMainLooper();
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.MessagesScreen);
        openFromTheToDoTab("小明的病假");
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.btn_leave_agree_single).performClick();
        await(() -> sick.get("status").getAsInt() != 0 && engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.MessagesScreen, "not approved");
        assertEquals(2, sick.get("status").getAsInt()); // as the app sends and reads it
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.MessagesScreen); // back where the to-do list is
        openFromTheToDoTab("小红的事假");
        engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.btn_leave_disagree_single).performClick();
        await(() -> trip.get("status").getAsInt() != 0 && engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.MessagesScreen, "not refused");
        assertEquals(1, trip.get("status").getAsInt());
        assertTrue(engine.getCurrentScreen() instanceof com.obnolio.xiaoxuntong.screens.applications.MessagesScreen);
    }

    /** how many top bars the view holds */
    private static int topBars(View view) {
        int count = view instanceof com.obnolio.xiaoxuntong.widget.TopBar ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += topBars(((ViewGroup) view).getChildAt(i));
        }
        return count;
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
