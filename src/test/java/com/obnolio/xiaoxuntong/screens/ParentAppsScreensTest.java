package com.obnolio.xiaoxuntong.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.databinding.AskLeaveBinding;
import com.obnolio.xiaoxuntong.databinding.HomeFragmentBinding2;
import com.obnolio.xiaoxuntong.screens.applications.AskLeaveHistoryScreen;
import com.obnolio.xiaoxuntong.screens.leave.LeaveDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.school.SchoolServer;
import standin.school.SchoolStore;

/** The parent's apps tab (10005) and mine tab (152) as the parent build shows them after a login through the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ParentNoticeScreensTest.ParentBuild.class)
public class ParentAppsScreensTest {

    private final SchoolServer server = SchoolServer.shared();
    private Engine engine;
    private SchoolStore.Child kid;
    private SchoolStore.User parent;

    @Before
    public void parentLogsIn() throws Exception {
        parent = server.store.addUser(String.format("135%08d", System.nanoTime() % 100000000L), "pw", "parent", (byte) 2);
        server.store.addIdentity(parent, "school", "ec");
        SchoolStore.User teacher = server.store.addUser(String.format("138%08d", System.nanoTime() % 100000000L), "pw", "王老师", (byte) 1);
        kid = server.store.addChild(parent, "kid", server.store.addClass(teacher, "一年级一班").classId);
        ParentNoticeScreensTest.logIn(server, parent);
        engine = Engine.getInstance();
    }

    @After
    public void logOut() {
        ParentNoticeScreensTest.signOut();
    }

    /** Rounds of idle() that a wait for an answer runs: 20 s of wall time, as a loaded machine needs. */
    private static final int ROUNDS = 400;

    private void idle() throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the tab of the bottom bar whose label is given. */
    private void tab(int label) throws InterruptedException {
        ((View) engine.getActivity().findViewById(R.id.bottom_frame).findViewById(label).getParent()).performClick();
        idle();
    }

    private void tap(int id) throws InterruptedException {
        engine.getCurrentScreen().getView().findViewById(id).performClick();
        idle();
    }

    /** Each parent tile of the apps tab opens its screen. */
    @Test
    public void eachParentTileOpensItsScreen() throws Exception {
        int[][] tiles = {{AppResources.IdRes2.sign_in_layout, 10007}, {AppResources.IdRes2.class_circle_layout, 159},
                {AppResources.IdRes2.ask_leave_layout, 145}};
        tab(AppResources.IdRes2.tv_new_ui_applications);
        for (int[] tile : tiles) {
            assertEquals(10005, engine.getScreenId());
            tap(tile[0]);
            assertEquals(tile[1], engine.getScreenId());
            com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the screen's answers, before the test goes on
            engine.goBack();
            idle();
        }
    }

    /** Each web tile of the apps tab opens the web page (98), whose page takes the room below its bar and buttons. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachWebTileShowsItsPage() throws Exception {
        int[] tiles = {AppResources.IdRes2.contacts_layout, AppResources.IdRes2.cloud_view_layout, AppResources.IdRes2.check_layout,
                AppResources.IdRes2.epidemic_layout, AppResources.IdRes2.score_layout, AppResources.IdRes2.performance_analysis_layout,
                AppResources.IdRes2.test1, AppResources.IdRes2.testSongke, AppResources.IdRes2.test2, AppResources.IdRes2.testSupmarket,
                AppResources.IdRes2.consume_layout, AppResources.IdRes2.convenient_layout, AppResources.IdRes2.nutrition_layout};
        tab(AppResources.IdRes2.tv_new_ui_applications);
        for (int tile : tiles) {
            assertTrue(engine.getCurrentScreen().getView().findViewById(tile).isShown());
            tap(tile);
            assertTrue(engine.getCurrentScreen() instanceof WebViewDetailScreen);
            android.webkit.WebView page = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.webView);
            assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl() != null);
            assertTrue(page.isShown() && page.getMeasuredWidth() > 0 && page.getMeasuredHeight() > 300); // most of the window's 640 dp (a WebView under Robolectric keeps no frame)
            engine.goBack();
            idle();
        }
    }

    /** Picks tomorrow at the given hour in the time picker the field opens. */
    private void pick(View field, int hour) throws InterruptedException {
        field.performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(AppResources.IdRes2.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((android.widget.TimePicker) picker.findViewById(AppResources.IdRes2.time_picker)).setCurrentHour(hour);
        picker.findViewById(AppResources.IdRes2.btn_confirm).performClick();
        idle();
    }

    /** The parent asks for a leave for the child from the ask-leave tile (145), then revokes it from its detail (10003), opened from the messages tab's leave page. */
    @Test
    public void aParentAsksForALeaveAndRevokesIt() throws Exception {
        for (int i = 0; i < ROUNDS && com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager.getInstance().selectedKid == null; i++) {
            idle(); // the child the messages tab chooses after the login from the server's answer, which the request is for
        }
        tab(AppResources.IdRes2.tv_new_ui_applications);
        tap(AppResources.IdRes2.ask_leave_layout);
        AskLeaveBinding request = DataBindingUtil.getBinding(engine.getCurrentScreen().getView());
        pick(request.leaveStartLayout, 8);
        pick(request.leaveEndLayout, 17);
        request.inputEdit.setText("fever");
        request.requestButton.performClick();
        for (int i = 0; i < ROUNDS && !"提交成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject leave = server.http.campus.leaves.stream().filter(each -> each.has("kidId")
                && each.get("kidId").getAsLong() == kid.kidId).findFirst().get();
        assertEquals("fever", leave.get("leaveContent").getAsString());

        engine.goBack();
        idle();
        tab(AppResources.IdRes2.tv_new_ui_messages);
        ViewPager pager = engine.getCurrentScreen().getView().findViewById(AppResources.IdRes2.home_tab_view_pager);
        for (int i = 0; i < ROUNDS && pager.getAdapter() == null; i++) {
            idle();
        }
        pager.setCurrentItem(3);
        idle();
        ((HomeFragmentBinding2) DataBindingUtil.getBinding(engine.getCurrentScreen().getView())).srlRefresh.autoRefresh(); // the leave page loads when pulled
        ListView list = engine.getCurrentScreen().getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof AskLeaveHistoryScreen).findFirst().get().getView().findViewById(AppResources.IdRes2.content_list_view);
        for (int i = 0; i < ROUNDS && list.getChildCount() == 0; i++) {
            idle();
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(engine.getCurrentScreen() instanceof LeaveDetailFragment);
        View detail = engine.getCurrentScreen().getView();
        assertEquals("kid", ((TextView) detail.findViewById(AppResources.IdRes2.tv_leave_user_name)).getText().toString()); // who is on leave, from when
        assertTrue(((TextView) detail.findViewById(AppResources.IdRes2.tv_leave_start_time)).getText().toString().startsWith(java.time.LocalDate.now().plusDays(1).toString()));
        assertTrue(detail.findViewById(AppResources.IdRes2.btn_leave_revoke).isShown()); // the asker's, and no answers
        assertEquals(false, detail.findViewById(AppResources.IdRes2.btn_leave_agree).isShown() || detail.findViewById(AppResources.IdRes2.btn_leave_agree_single).isShown());
        tap(AppResources.IdRes2.btn_leave_revoke);
        for (int i = 0; i < ROUNDS && leave.get("status").getAsInt() == 0; i++) {
            idle();
        }
        assertEquals(3, leave.get("status").getAsInt());
    }

    /** The rows of the parent's mine tab (152) react to a tap: the profile, help and feedback, the timetable, the account manager. */
    @Test
    public void theMineTabsRowsReactToATap() throws Exception {
        tab(AppResources.IdRes2.tv_new_ui_mine_settings);
        int[][] rows = {{AppResources.IdRes2.setting_user_avatar, 28}, {AppResources.IdRes2.feedback_layout, 57}, {AppResources.IdRes2.my_classs_schedule_layout, 177},
                {AppResources.IdRes2.img_setting_bg, 86}};
        for (int[] row : rows) {
            assertEquals(152, engine.getScreenId());
            tap(row[0]);
            assertEquals(row[1], engine.getScreenId());
            com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled(); // the screen's answers before it is left
            engine.goBack();
            idle();
        }
        tap(AppResources.IdRes2.my_account_manager_layout);
        assertEquals(engine.getActivity().getString(AppResources.StringRes2.account_manager_phone_error), ShadowToast.getTextOfLatestToast());
    }

    /** The mine tab's timetable (177) asks for the child's classes, then shows the week's lessons of the first, and none of another class. */
    @Test
    public void theTimetableListsTheChildsLessons() throws Exception {
        String monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY).toString(); // this week's, which the timetable opens on
        server.http.campus.addLesson(monday, "星期一", 1, "一年级", "一年级一班", "101教室", "语文", "王老师");
        server.http.campus.addLesson(monday, "星期一", 2, "六年级", "Class 6F", "601", "Physics", "Mr Li");
        tab(AppResources.IdRes2.tv_new_ui_mine_settings);
        tap(AppResources.IdRes2.my_classs_schedule_layout);
        View schedule = engine.getCurrentScreen().getView();
        for (int i = 0; i < ROUNDS && CampusScreensTest.find(schedule, "语文") == null; i++) {
            idle();
        }
        assertTrue(CampusScreensTest.find(schedule, "语文") != null);
        assertTrue(CampusScreensTest.find(schedule, "Physics") == null);
    }

    /** The timetable (177) of a parent whose children the school lists in no class any more: the class list comes back empty, and the loading dialog goes. */
    @Test
    public void theTimetableOfNoClassStopsLoading() throws Exception {
        parent.children.clear();
        tab(AppResources.IdRes2.tv_new_ui_mine_settings);
        tap(AppResources.IdRes2.my_classs_schedule_layout);
        com.obnolio.library.wrapper.retrofit.HttpAnswers.awaitHandled();
        assertEquals(177, engine.getScreenId());
        assertTrue(!engine.getCurrentScreen().isProgressDialogShow());
    }

    /** The settings' new message notice: its tone row opens a parent's one-tone chooser (32), its time row the remind time (41). */
    @Test
    public void theSettingsToneAndTimeRowsOpenTheirScreens() throws Exception {
        Robolectric.setupContentProvider(OneSound.class, "media"); // the device has one notification sound
        tab(AppResources.IdRes2.tv_new_ui_mine_settings);
        tap(AppResources.IdRes2.img_setting_bg);
        tap(AppResources.IdRes2.setting_new_msg_notify_btn);
        tap(AppResources.IdRes2.tone_select_setting_rl);
        assertTrue(engine.getCurrentScreen() instanceof ToneChooseScreen);
        engine.getActivity().onBackPressed();
        idle();
        tap(AppResources.IdRes2.msg_remind_time_setting_rl);
        assertTrue(engine.getCurrentScreen() instanceof SettingRemindTimeScreen);
    }

    /** The media store of a device with one notification sound. */
    public static class OneSound extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor sounds = new android.database.MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = columns[i].equals("_id") ? (Object) 1L : "chime";
            sounds.addRow(row);
            return sounds;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }
}
